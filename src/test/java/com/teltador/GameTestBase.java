/*
 * Gives each Robolectric test a reset SDK and a running HQGameServiceStub, plus helpers that drive
 * the game from the test thread. freshProcess runs before each test: it nulls static fields and
 * clears record lists by reflection, rewrites hqdebug.txt, then starts a new server, which
 * stopServer stops afterwards. startGame launches AppActivity and blocks in waitFor until the
 * remote config and the pay policy have arrived. waitFor alternates draining the main looper with
 * short sleeps so that background threads can progress. nativeMessages and sdkLog read back, by
 * tag, what the code logged to Robolectric's ShadowLog.
 */
package com.teltador;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.dataeye.DCAgent;
import com.ktplay.open.KTAccountManager;
import com.ktplay.open.KTPlay;
import com.teltador.lib.config.AppConfig;
import com.teltador.lib.device.DeviceInfo;
import com.teltador.lib.interfaces.HQGameLib;
import com.teltador.lib.ntp.TimeSync;
import com.teltador.lib.payment.PaymentResultHandler;
import com.teltador.lib.remoteconfig.RemoteConfigManager;
import com.teltador.lib.report.ReporterHub;
import com.teltador.lib.resource.ResourcePaths;
import com.teltador.lib.util.MessageUtils;
import com.teltador.thehero.AppActivity;
import com.tendcloud.tenddata.TCAgent;
import com.xiaomi.payment.MiPay;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import stub.server.HQGameServiceStub;

/**
 * Each test starts from a fresh process: the SDK's singletons are cleared (Robolectric keeps
 * static state between tests), the server stand-in runs, and the SDK log is on (hqdebug.txt "l").
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	/**
	 * A new server per test; tests set its fields (payPolicy, resFolder, ignoreRange, localPaths)
	 * to shape its answers before they trigger the matching request.
	 */
	protected HQGameServiceStub server;
	/**
	 * Set only by startGame, so it stays null in tests that never start the game.
	 */
	protected ActivityController<AppActivity> game;

	@Before
	public void freshProcess() throws Exception {
		// Each listed class keeps its singleton in a static field named "instance";
		// getDeclaredField throws if one does not, which fails setup rather than skipping the
		// reset.
		for (Class<?> c : new Class<?>[] { HQGameLib.class, AppConfig.class, DeviceInfo.class, ResourcePaths.class,
				RemoteConfigManager.class, PaymentResultHandler.class, MessageUtils.class, TimeSync.class }) {
			setStatic(c, "instance", null);
		}
		// The KTPlay stub's isLoggedIn is just current != null, so this logs the player out.
		setStatic(KTAccountManager.class, "current", null);
		((List<?>) getStatic(ReporterHub.class, "reporters")).clear();
		// These lists are static and would otherwise keep the calls of every earlier test.
		DCAgent.records.clear();
		TCAgent.records.clear();
		KTPlay.records.clear();
		MiPay.setPaid(false);
		// Rewritten on every test, so a test that writes another switch (SdkRulesTest writes "d")
		// affects only itself.
		Files.write(new File(Environment.getExternalStorageDirectory(), "hqdebug.txt").toPath(), "l".getBytes());
		server = new HQGameServiceStub();
		server.start();
	}

	@After
	public void stopServer() {
		// JUnit runs @After even when the test failed, so the server is stopped either way.
		server.stop();
	}

	/**
	 * getDeclaredField sees only fields declared in c itself, not inherited ones; setAccessible
	 * reaches private fields, and the null receiver is valid because the field is static.
	 */
	protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field field = c.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	protected static Object getStatic(Class<?> c, String name) throws Exception {
		Field field = c.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	/** Starts the game as LogoActivity does, and waits for the config and pay-policy answers. */
	protected AppActivity startGame() {
		// setup() drives the activity through create, start, postCreate, resume and visible, as a
		// real launch would.
		game = Robolectric.buildActivity(AppActivity.class).setup();
		waitFor(() -> RemoteConfigManager.getInstance().config != null && PaymentResultHandler.getInstance().policy != null);
		return game.get();
	}

	/** Lets the server offer one file at the given resource version. */
	protected void serveResource(int version, String name, String content) throws Exception {
		// A new temporary folder on each call, so files served by an earlier call are not offered
		// again.
		File folder = Files.createTempDirectory("res").toFile();
		Files.write(new File(folder, name).toPath(), content.getBytes());
		server.resFolder = folder;
		server.resVersion = version;
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	protected static void waitFor(BooleanSupplier condition) {
		// Deadline of 10000 ms from now.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Runs every task already posted to the main looper, so callbacks the SDK posts there
			// execute on the test thread.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				// The pause lets the server and the SDK's worker threads run before the next
				// check.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// One last check after the deadline, so a condition that became true during the final
		// sleep still passes; otherwise the test fails with this message.
		assertTrue("condition not met in time", condition.getAsBoolean());
	}

	/**
	 * A single pass over queued main-looper tasks, without waiting for background work.
	 */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the game's native side received, as "MESSAGE payload". */
	protected static List<String> nativeMessages() {
		// Builds a new list on each call, so callers can compare sizes before and after an action,
		// as KtPlayLibTest.after does.
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("cocos2dcpp")) {
			messages.add(item.msg);
		}
		return messages;
	}

	protected static List<String> sdkLog() {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HQGamelib")) {
			lines.add(item.msg);
		}
		return lines;
	}
}
