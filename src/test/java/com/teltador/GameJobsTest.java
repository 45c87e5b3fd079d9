/*
 * Robolectric tests that drive the game through its activities and the static HQJniGameLib calls.
 * They then check the effects: SDK state, the records kept by DCAgent and TCAgent, files,
 * preferences, the report database and what the test server received. Most tests set server
 * replies first and then call startGame, because start-up already talks to the server.
 * Asynchronous jobs are awaited through their status getters with waitFor, and main-thread posts
 * are drained with idle.
 */
package com.teltador;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.IConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;

import com.dataeye.DCAgent;
import com.ktplay.open.KTPlay;
import com.teltador.lib.interfaces.HQGameLib;
import com.teltador.lib.interfaces.HQILoginListener;
import com.teltador.lib.interfaces.HQIRuntime;
import com.teltador.lib.interfaces.HQJniGameLib;
import com.teltador.lib.resource.ResourcePaths;
import com.teltador.lib.util.MessageUtils;
import com.teltador.thehero.AppActivity;
import com.teltador.thehero.LogoActivity;
import com.teltador.thehero.NetworkUtil;
import com.tendcloud.tenddata.TCAgent;
import com.xiaomi.payment.MiPay;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * One test for each thing the game and its SDK offer, driven from the caller the app has.
 */
public class GameJobsTest extends GameTestBase {

	@Test
	public void launchShowsLogoThenOpensGame() {
		// setup runs create, start and resume, so the logo view and the TCAgent resume record
		// exist before any delayed work runs.
		ActivityController<LogoActivity> controller = Robolectric.buildActivity(LogoActivity.class).setup();
		LogoActivity logo = controller.get();
		assertEquals(1, ((ViewGroup) logo.findViewById(android.R.id.content)).getChildCount());
		assertTrue(TCAgent.records.contains("onResume LogoActivity"));
		assertNull(shadowOf(logo).getNextStartedActivity());

		// Nothing is started until the main looper advances 2000 ms; after that, AppActivity must
		// be launched and the logo must finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		Intent next = shadowOf(logo).getNextStartedActivity();
		assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(logo.isFinishing());
		controller.pause();
		assertTrue(TCAgent.records.contains("onPause LogoActivity"));

		// A launch flagged BROUGHT_TO_FRONT must make the logo finish straight away during setup.
		Intent front = new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		LogoActivity again = Robolectric.buildActivity(LogoActivity.class, front).setup().get();
		assertTrue(again.isFinishing());
	}

	@Test
	public void gameStartInitialisesSdkAndAsksServer() {
		// Server replies must be set before startGame, because the config request goes out during
		// start-up.
		server.configJson = "{\"notice\":\"hi\"}";
		server.payPolicy = 0;
		AppActivity activity = startGame();

		assertEquals("10001", HQGameLib.getInstance().getAppid());
		assertEquals("mi", HQGameLib.getInstance().getChannelId());
		assertEquals("{\"notice\":\"hi\"}", HQGameLib.getInstance().getConfigString());
		// 5 matches CustomMiPay.PAY_CHANNEL_ID.
		assertEquals(5, HQJniGameLib.getDefaultPayChannelId());
		assertTrue(KTPlay.isEnabled());
		assertTrue(DCAgent.records.contains("initConfig DATAEYE_APP_ID mi"));
		assertTrue(DCAgent.records.contains("onResume AppActivity"));
		assertTrue(TCAgent.records.contains("onResume AppActivity"));
		assertTrue(new File(ResourcePaths.getInstance().resDir).isDirectory());
		// After start-up, the report sender thread must already be running.
		assertTrue(MessageUtils.getInstance().sendThread.isAlive());
		assertTrue(sdkLog().contains("[channel] CM channel=GL001"));
		assertTrue(sdkLog().contains("[channel] CU channel=CU001"));
		assertTrue(sdkLog().contains("[channel] CT channel=EG001"));
		assertTrue(activity.findViewById(android.R.id.content) != null);
		game.pause();
		assertTrue(DCAgent.records.contains("onPause AppActivity"));
		assertTrue(TCAgent.records.contains("onPause AppActivity"));
	}

	@Test
	public void infoForNativeCode() throws Exception {
		startGame();
		assertFalse(HQJniGameLib.isDevBuild());
		assertTrue(HQJniGameLib.isPrintLog());
		// The terminal info JSON must carry the app id, channel, package name and game version 1
		// under the keys checked here.
		JSONObject info = new JSONObject(HQJniGameLib.getTerminalInfoStr());
		assertEquals("10001", info.getString("appId"));
		assertEquals("mi", info.getString("ch"));
		assertEquals("com.teltador.thehero", info.getString("pn"));
		assertEquals(1, info.getInt("gv"));
		assertTrue(HQJniGameLib.getResourcePath().endsWith("/files/res/"));
		assertEquals("a/b.png", HQJniGameLib.getFileName("a/b.png"));
		assertEquals("GV-1 RV-0 R", HQJniGameLib.getGameVersionInfo());
		// Each getUUID call must give a new value.
		assertNotEquals(HQJniGameLib.getUUID(), HQJniGameLib.getUUID());
	}

	@Test
	public void remoteConfigFromServerThenSetByGame() {
		server.configJson = "{\"level\":3}";
		startGame();
		assertEquals("{\"level\":3}", HQJniGameLib.getConfigString());
		HQJniGameLib.setConfigString("{\"level\":4}");
		assertEquals("{\"level\":4}", HQJniGameLib.getConfigString());
		// Text that is not JSON must be rejected and leave the previous config in place.
		HQJniGameLib.setConfigString("not json");
		assertEquals("{\"level\":4}", HQJniGameLib.getConfigString());
	}

	@Test
	public void copyAssetsCopiesTheResourceList() throws Exception {
		AppActivity activity = startGame();
		HQJniGameLib.copyAssets();
		// copyAssets returns at once in the WAIT state; the copy finishes on another thread.
		assertEquals(HQJniGameLib.COPY_ASSETS_STATUS_WAIT, HQJniGameLib.getCopyAssetsStatus());
		waitFor(() -> HQJniGameLib.getCopyAssetsStatus() == HQJniGameLib.COPY_ASSETS_STATUS_SUCCESS);

		byte[] asset = activity.getAssets().open("res/logo.png").readAllBytes();
		assertArrayEquals(asset, Files.readAllBytes(new File(ResourcePaths.getInstance().resDir, "logo.png").toPath()));
		assertEquals(100, HQJniGameLib.getCopyAssetsProgress());
		List<String> messages = nativeMessages();
		assertTrue(messages.indexOf("COPY_ASSETS_PROGRESS 100.0") >= 0);
		// The 100% progress message must reach the native side before the success message.
		assertTrue(messages.indexOf("COPY_ASSETS_PROGRESS 100.0") < messages.indexOf("COPY_ASSETS_RETURN success"));
		assertEquals(1, MessageUtils.getResVersion(activity));
		assertEquals("mi", MessageUtils.getResChannel(activity));
	}

	@Test
	public void updateResDownloadsThenCopyMovesItIn() throws Exception {
		// The server offers resource version 5 with one file before the game starts.
		serveResource(5, "level1.json", "{\"boss\":true}");
		AppActivity activity = startGame();

		HQJniGameLib.updateRes();
		waitFor(() -> HQJniGameLib.getUpdateResStatus() == HQJniGameLib.UPDATE_RES_STATUS_SUCCESS);
		File downloaded = new File(ResourcePaths.getInstance().downloadDir, "level1.json");
		assertEquals("{\"boss\":true}", new String(Files.readAllBytes(downloaded.toPath())));
		assertEquals(100, HQJniGameLib.getUpdateResProgress());
		assertTrue(nativeMessages().contains("UPDATE_RES_PROGRESS 100.0"));
		assertTrue(nativeMessages().contains("UPDATE_RES_RETURN success"));
		// A finished download is recorded under its own key; the resource version only becomes 5
		// after copyAssets moves the file into the resource folder and deletes the downloaded
		// copy.
		assertEquals(5, activity.getSharedPreferences("__hq_game_sp__", 0).getInt("__hq_download_res_ver_", 0));

		HQJniGameLib.copyAssets();
		waitFor(() -> HQJniGameLib.getCopyAssetsStatus() == HQJniGameLib.COPY_ASSETS_STATUS_SUCCESS);
		assertTrue(new File(ResourcePaths.getInstance().resDir, "level1.json").isFile());
		assertFalse(downloaded.exists());
		assertEquals(5, MessageUtils.getResVersion(activity));
	}

	@Test
	public void payThroughXiaomiChannel() {
		startGame();
		// setPaid(true) makes the next MiPay purchase report success.
		MiPay.setPaid(true);
		HQJniGameLib.mircoPay("{\"payChannelId\":5,\"hqPayCode\":101,\"payCode\":\"gem10\",\"itemName\":\"gem\","
				+ "\"payAmount\":199,\"giftId\":3,\"triggerId\":12}");
		assertEquals(HQJniGameLib.MIRCOPAYMENT_STATUS_WAIT, HQJniGameLib.getMircoPayStatus());
		waitFor(() -> HQJniGameLib.getMircoPayStatus() == HQJniGameLib.MIRCOPAYMENT_STATUS_SUCCESS);
		assertTrue(nativeMessages().contains("PAY_RETURN success"));
		// The event id joins hqPayCode, triggerId and giftId as 101_12_3; the payment record shows
		// the amount 199 as 1.99 CNY.
		assertTrue(DCAgent.records.contains("event pay_success 101_12_3"));
		assertTrue(DCAgent.records.stream().anyMatch(r -> r.startsWith("payment ") && r.endsWith(" 3 1.99 CNY 12")));

		// With setPaid(false), the result is a cancel, which drives the pay status to FAIL and
		// logs pay_cancel.
		MiPay.setPaid(false);
		HQJniGameLib.mircoPay("{\"payChannelId\":5,\"hqPayCode\":102,\"payCode\":\"gem20\",\"itemName\":\"gem\","
				+ "\"payAmount\":99,\"giftId\":4,\"triggerId\":13}");
		waitFor(() -> HQJniGameLib.getMircoPayStatus() == HQJniGameLib.MIRCOPAYMENT_STATUS_FAIL);
		assertTrue(DCAgent.records.contains("event pay_cancel 102_13_4"));
	}

	@Test
	public void reportsAreStoredSentAndRemoved() throws Exception {
		AppActivity activity = startGame();
		// Two identical reports and one other give three trigger rows, which are later sent as two
		// items, the repeated pair with c 2.
		HQJniGameLib.reportTrigger(12, 3);
		HQJniGameLib.reportTrigger(12, 3);
		HQJniGameLib.reportTrigger(14, 0);
		// A payment that does not succeed is still stored for reporting.
		HQJniGameLib.mircoPay("{\"payChannelId\":5,\"hqPayCode\":101,\"payCode\":\"gem10\",\"itemName\":\"gem\","
				+ "\"payAmount\":199,\"giftId\":3,\"triggerId\":12}");
		waitFor(() -> HQJniGameLib.getMircoPayStatus() == HQJniGameLib.MIRCOPAYMENT_STATUS_FAIL);
		assertEquals(1, rows(activity, "__hq_payment_"));
		assertEquals(3, rows(activity, "__hq_trigger_"));

		// Interrupting the sender skips its one-minute sleep, so the round runs now.
		MessageUtils.getInstance().sendThread.interrupt();
		waitFor(() -> !server.payResults.isEmpty() && !server.stats.isEmpty());
		JSONObject pay = server.payResults.get(0);
		assertEquals(3, pay.getInt("status"));
		assertEquals(199, pay.getInt("amount"));
		assertEquals(12, pay.getInt("tid"));
		assertEquals("10001", pay.getJSONObject("ter").getString("appId"));
		String list = server.stats.get(0).getJSONArray("list").toString();
		assertTrue(list, list.contains("{\"c\":2,\"g\":3,\"t\":12}"));
		assertTrue(list, list.contains("{\"c\":1,\"g\":0,\"t\":14}"));
		// Rows disappear only after the server has accepted both requests.
		waitFor(() -> rows(activity, "__hq_payment_") == 0 && rows(activity, "__hq_trigger_") == 0);
	}

	/**
	 * Opens the report database read-only on each call and closes both the cursor and the database
	 * before returning the count.
	 */
	private static int rows(Context context, String table) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("__hq_recorder_").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		try (Cursor cursor = db.rawQuery("SELECT count(*) FROM " + table, null)) {
			cursor.moveToFirst();
			return cursor.getInt(0);
		} finally {
			db.close();
		}
	}

	@Test
	public void analyticsEventsReachTheReporters() {
		startGame();
		HQJniGameLib.report("open_shop", null);
		// An empty event name must be dropped, while a null parameter still records the event with
		// a trailing space.
		HQJniGameLib.report("", "dropped");
		HQJniGameLib.reportTrigger(7, 1);
		HQJniGameLib.reportLevelBegin(1);
		HQJniGameLib.reportPassLevel(2);
		HQJniGameLib.reportFailLevel(3, null);
		HQJniGameLib.reportGetCoin("gold", "quest", 10, 110);
		HQJniGameLib.reportComsumeCoin("gold", "shop", 5, 105);
		HQJniGameLib.reportBuyItem("gold", "acc1", 2, "sword", 50, "lobby");
		HQJniGameLib.reportGetItem("shield", "chest", 1, "acc1");
		HQJniGameLib.reportComsumeItem("potion", "acc1", 3, "battle");
		idle();
		List<String> expected = new ArrayList<String>();
		expected.add("event open_shop ");
		expected.add("event trigger 7_1");
		expected.add("level begin 1");
		expected.add("level complete 2");
		expected.add("level fail 3 ");
		expected.add("coin gain gold quest 10 110");
		expected.add("coin lost gold shop 5 105");
		expected.add("item buy gold acc1 2 50 sword lobby");
		expected.add("item get shield chest 1 acc1");
		expected.add("item consume potion acc1 3 battle");
		// The tail of the records list, starting at the first expected entry, must match exactly,
		// so extra or reordered records fail the test.
		assertEquals(expected, DCAgent.records.subList(DCAgent.records.indexOf("event open_shop "), DCAgent.records.size()));
	}

	@Test
	public void runtimeDefaultThenGameRuntime() {
		startGame();
		// Before a runtime is set, both checks default to false.
		assertFalse(HQJniGameLib.hasLogin());
		assertFalse(HQJniGameLib.hasQuitDeposit());
		final List<String> calls = new ArrayList<String>();
		HQGameLib.getInstance().setRuntime(new HQIRuntime() {
			@Override
			public boolean hasLogin() {
				return true;
			}

			@Override
			public void onLogin(Context context, HashMap<String, String> params, HQILoginListener listener) {
				calls.add("login " + params.get("user"));
				listener.onLoginSuccess(params);
			}

			@Override
			public boolean hasQuitDeposit() {
				return true;
			}

			@Override
			public void onGameExit(Context context) {
				calls.add("exit");
			}

			@Override
			public void onGamePause(Context context) {
				calls.add("pause");
			}

			@Override
			public void moreGame(Context context) {
				calls.add("more");
			}
		});
		assertTrue(HQJniGameLib.hasLogin());
		assertTrue(HQJniGameLib.hasQuitDeposit());
		HQJniGameLib.login("{\"user\":\"hero\"}");
		HQJniGameLib.pauseGame();
		HQJniGameLib.moreGame();
		HQJniGameLib.quitGame();
		idle();
		assertEquals(HQJniGameLib.LOGIN_STATUS_SUCCESS, HQJniGameLib.getLoginStatus());
		assertTrue(nativeMessages().contains("LOGIN_RETURN_EVENT success"));
		// Runtime callbacks must run in call order, and a successful login must report back to the
		// native side.
		assertEquals(List.of("login hero", "pause", "more", "exit"), calls);
	}

	@Test
	public void soundSwitchIsStored() {
		AppActivity activity = startGame();
		// Sound starts enabled; turning it off must update both the getter and the stored
		// preference.
		assertTrue(HQJniGameLib.isSoundEnable());
		HQJniGameLib.setSoundEnable(false);
		idle();
		assertFalse(HQJniGameLib.isSoundEnable());
		assertFalse(activity.getSharedPreferences("__hq_game_sp__", 0).getBoolean("__hq_sound_switch_", true));
	}

	@Test
	public void openUrlStartsViewIntent() {
		AppActivity activity = startGame();
		// An empty URL must start no activity.
		HQJniGameLib.openUrl("");
		idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		HQJniGameLib.openUrl("http://example.com/more");
		idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://example.com/more", intent.getDataString());
	}

	/** The device's connectivity service, with the mobile-data switch that NetworkUtil turns on. */
	public static class MobileDataService extends IConnectivityManager.Default {
		/**
		 * Holds the last value NetworkUtil passed to setMobileDataEnabled.
		 */
		public boolean mobileData;

		public void setMobileDataEnabled(boolean enabled) {
			mobileData = enabled;
		}
	}

	@Test
	public void enableNetworkTurnsMobileDataOnWhenOffline() throws Exception {
		AppActivity activity = startGame();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		MobileDataService service = new MobileDataService();
		// Replacing the private mService field by reflection routes ConnectivityManager's service
		// calls to MobileDataService.
		Field field = ConnectivityManager.class.getDeclaredField("mService");
		field.setAccessible(true);
		field.set(cm, service);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// With Wi-Fi connected, enableNetwork must leave mobile data off.
		NetworkUtil.enableNetwork(activity);
		assertFalse(service.mobileData);

		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		// Once both networks are disconnected, enableNetwork must switch mobile data on.
		NetworkUtil.enableNetwork(activity);
		assertTrue(service.mobileData);
	}
}
