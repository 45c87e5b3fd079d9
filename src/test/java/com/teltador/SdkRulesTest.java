/*
 * Checks rules the SDK's features rest on, mostly without a full game start. packedWith builds a
 * context whose assets come from a temporary zip, which lets config loading be tested against
 * chosen hqconfig.dat contents. Payment tests feed HQPaymentParm JSON derived from the PAY
 * template by string replacement and set the server's pay policy before the game fetches it. The
 * sender test cuts the network with a system property and interrupts the SDK's sender thread so
 * that it tries again at once. The last tests call the SDK with no init at all and check what it
 * refuses or logs.
 */
package com.teltador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Base64;

import com.teltador.lib.config.AppConfig;
import com.teltador.lib.interfaces.HQGameLib;
import com.teltador.lib.interfaces.HQICopyResListener;
import com.teltador.lib.interfaces.HQIPaymentListener;
import com.teltador.lib.interfaces.HQJniGameLib;
import com.teltador.lib.interfaces.HQPaymentParm;
import com.teltador.lib.log.Logger;
import com.teltador.lib.payment.PaymentResultHandler;
import com.teltador.lib.report.LocalAnalyticsReporter;
import com.teltador.lib.util.MessageUtils;
import com.teltador.mi.CustomMiPay;
import com.teltador.thehero.AppActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules the SDK's features rest on: config, payment, the report sender and the init guard.
 */
public class SdkRulesTest extends GameTestBase {
	/**
	 * The payment template; tests drop or swap single fields by exact string replacement, so its
	 * text must keep those substrings.
	 */
	private static final String PAY = "{\"payChannelId\":5,\"hqPayCode\":101,\"payCode\":\"gem10\",\"itemName\":\"gem\","
			+ "\"payAmount\":199,\"giftId\":3,\"triggerId\":12}";

	/** A context whose packed files hold only the given hqconfig.dat (none when null). */
	private static Context packedWith(String configXml) throws Exception {
		File zip = File.createTempFile("app", ".zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry(configXml == null ? "assets/other.txt" : "assets/hqconfig.dat"));
			// The config XML is packed in Base64 form.
			out.write(configXml == null ? new byte[1] : Base64.encode(configXml.getBytes("utf-8"), Base64.DEFAULT));
			out.closeEntry();
		}
		// AssetManager's constructor and addAssetPath are not public API, so both are reached by
		// reflection; AssetManager reads entries under the zip's "assets/" folder.
		final AssetManager assets = AssetManager.class.newInstance();
		AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, zip.getPath());
		// Only getAssets is replaced; every other call reaches the test application.
		return new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public AssetManager getAssets() {
				return assets;
			}
		};
	}

	/**
	 * The channel is passed as a whole element so a test can leave it empty or omit it; e.g.
	 * config("<HQ_CHANNEL>uc</HQ_CHANNEL>", "3") yields app id 20002, channel uc, version 3 and
	 * EXTEND1 7.
	 */
	private static String config(String channel, String resVer) {
		return "<config><HQ_APP_ID>20002</HQ_APP_ID>" + channel + "<HQ_RES_VER>" + resVer + "</HQ_RES_VER>"
				+ "<EXTEND1>7</EXTEND1></config>";
	}

	@Test
	public void configLoadNeedsAppIdChannelAndNumericVersion() throws Exception {
		System.loadLibrary("hqbase");
		// Replaces the base's "l" for this test; the asserts below expect "d" to turn debug on and
		// logging off.
		Files.write(new File(Environment.getExternalStorageDirectory(), "hqdebug.txt").toPath(), "d".getBytes());
		AppConfig config = AppConfig.getInstance();
		assertTrue(config.load(packedWith(config("<HQ_CHANNEL>uc</HQ_CHANNEL>", "3"))));
		assertEquals("20002", config.appId);
		assertEquals("uc", config.channel);
		assertEquals(3, config.resVersion);
		assertEquals("7", config.extend1);
		// EXTEND2 is absent from the XML and is expected as "", not null.
		assertEquals("", config.extend2);
		assertTrue(config.debugEnabled);
		assertFalse(config.logEnabled);

		// Refused in turn: an empty channel, no channel element, the non-numeric version "v3", and
		// no config file.
		assertFalse(config.load(packedWith(config("<HQ_CHANNEL></HQ_CHANNEL>", "3"))));
		assertFalse(config.load(packedWith(config("", "3"))));
		assertFalse(config.load(packedWith(config("<HQ_CHANNEL>uc</HQ_CHANNEL>", "v3"))));
		assertFalse(config.load(packedWith(null)));
	}

	@Test
	public void paymentParmJson() throws Exception {
		HQPaymentParm parm = new HQPaymentParm();
		// Swaps giftId for customParms, a string holding nested JSON, which the test expects to be
		// parsed into a map; the missing giftId reads as 0.
		parm.fromJson(PAY.replace("\"giftId\":3,", "\"customParms\":\"{\\\"zone\\\":\\\"s1\\\"}\","));
		assertEquals(0, parm.getGiftId());
		assertEquals(12, parm.getTriggerId());
		assertEquals("s1", parm.getCustomParms().get("zone"));
		HQPaymentParm copy = new HQPaymentParm();
		copy.fromJson(parm.toJson());
		// Round trip: the copy's JSON must equal the original's.
		assertEquals(parm.toJson(), copy.toJson());

		try {
			// Without itemName, fromJson must throw JSONException, whereas a missing giftId only
			// defaults.
			new HQPaymentParm().fromJson(PAY.replace("\"itemName\":\"gem\",", ""));
			fail();
		} catch (JSONException expected) {
		}
	}

	@Test
	public void payPolicyFreeGrantsAndBlockedRefuses() {
		// Set before startGame so the first policy fetch already sees policy 1.
		server.payPolicy = 1;
		AppActivity activity = startGame();
		assertEquals(1, PaymentResultHandler.getInstance().policy.policy);
		HQJniGameLib.mircoPay(PAY);
		waitFor(() -> HQJniGameLib.getMircoPayStatus() == HQJniGameLib.MIRCOPAYMENT_STATUS_SUCCESS);

		server.payPolicy = 2;
		HQGameLib.getInstance().setMircoPayChannel(activity, new CustomMiPay());
		// After the channel change the test waits until the handler holds the new policy before
		// paying.
		waitFor(() -> PaymentResultHandler.getInstance().policy.policy == 2);
		HQJniGameLib.mircoPay(PAY);
		waitFor(() -> HQJniGameLib.getMircoPayStatus() == HQJniGameLib.MIRCOPAYMENT_STATUS_FAIL);
		// The refusal also shows a toast, checked by its exact text.
		assertEquals("\u65e0\u6cd5\u5b8c\u6210\u652f\u4ed8", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payWithoutParmFailsToTheGame() {
		AppActivity activity = startGame();
		final List<String> results = new ArrayList<String>();
		HQGameLib.getInstance().mircoPay(activity, null, new HQIPaymentListener() {
			@Override
			public void onPaySuccess(int payCode) {
				results.add("success");
			}

			@Override
			public void onPayFail(String errMsg) {
				results.add(errMsg);
			}

			@Override
			public void onPayCancel(String errMsg) {
				results.add("cancel");
			}
		});
		// Asserted without idle or waitFor, so the failure callback has run before mircoPay
		// returns.
		assertEquals(List.of("[HQ] MircoPaymentParm is null"), results);
	}

	@Test
	public void senderKeepsReportsTheServerDidNotTake() throws Exception {
		AppActivity activity = startGame();
		HQJniGameLib.reportTrigger(21, 2);
		idle();
		String port = System.getProperty("http.proxyPort");
		// The saved value is restored below; while the port is 1 the test expects every stat
		// request to fail.
		System.setProperty("http.proxyPort", "1");
		// The interrupt is used to make the sender try again at once instead of waiting for its
		// next round.
		MessageUtils.getInstance().sendThread.interrupt();
		// Waits for the sender's log line for the stat URL with "(3)"; at that point the server
		// must still have received nothing.
		waitFor(() -> sdkLog().contains("[base] request http://gameserver.example:9999//HQGameService/stat (3)"));
		assertTrue(server.stats.isEmpty());

		System.setProperty("http.proxyPort", port);
		MessageUtils.getInstance().sendThread.interrupt();
		waitFor(() -> !server.stats.isEmpty());
		// reportTrigger(21, 2) is expected as t 21, g 2 and c 1, and it arrives in exactly one
		// request.
		assertTrue(server.stats.get(0).getJSONArray("list").toString().contains("{\"c\":1,\"g\":2,\"t\":21}"));
		assertEquals(1, server.stats.size());
	}

	@Test
	public void callsBeforeInitAreRefused() {
		Context context = RuntimeEnvironment.getApplication();
		// No startGame, so the SDK is never initialised; logging is forced on so that the refusals
		// show up in the log.
		AppConfig.getInstance().logEnabled = true;
		HQGameLib lib = HQGameLib.getInstance();
		assertEquals("", lib.getResourcePath(context));
		assertFalse(lib.isDevBuild());
		assertNull(lib.getAppid());
		assertNull(lib.getTerminalInfo(context));
		final List<String> calls = new ArrayList<String>();
		// Before init, the test expects no listener method to be called at all.
		lib.copyAssets(context, new HQICopyResListener() {
			@Override
			public void onCopyStep(float progress) {
				calls.add("step");
			}

			@Override
			public void onCopySuccess() {
				calls.add("success");
			}

			@Override
			public void onCopyFail() {
				calls.add("fail");
			}
		});
		// A null listener is passed, and the call must still not throw.
		lib.mircoPay(context, new HQPaymentParm(), null);
		new LocalAnalyticsReporter().reportTrigger(context, 1, 1);
		idle();
		assertTrue(calls.isEmpty());
		assertTrue(sdkLog().contains("[game] SDK not init"));
		assertTrue(sdkLog().contains("[analysis] HQReporter not inited"));
	}

	@Test
	public void jsonLogWithoutMessageStartsWithTheJson() {
		AppConfig.getInstance().logEnabled = true;
		Logger.debugJson("ns", new Object());
		// The expected line holds two spaces between "not" and "support", and the assert compares
		// it exactly with the last HQGamelib line.
		assertEquals("[ns] json not  support", sdkLog().get(sdkLog().size() - 1));
	}
}
