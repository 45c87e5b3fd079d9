/*
 * Checks when HQJniGameLib's resource copy rewrites the copied assets and what its resource update
 * accepts or refuses. The copy and update helpers start the native-facing call and poll its status
 * through waitFor, so each test reads as a sequence of blocking steps. Copy checks compare files
 * in ResourcePaths' resDir with the packaged res/logo.png and read the channel and version stored
 * in shared preferences; update checks shape the server with serveResource and its flags before
 * calling startGame. Several steps depend on what earlier steps left on disk or in preferences, so
 * their order matters.
 */
package com.teltador;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.teltador.lib.interfaces.HQJniGameLib;
import com.teltador.lib.resource.ResourcePaths;
import com.teltador.lib.util.MessageUtils;
import com.teltador.thehero.AppActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The rules of resource copy and update: when a copy is forced, and what an update refuses.
 */
public class ResourceRulesTest extends GameTestBase {

	private static void copy() {
		HQJniGameLib.copyAssets();
		// Waits only for SUCCESS; a copy that ends in failure is reported by waitFor's assertion
		// after 10 s.
		waitFor(() -> HQJniGameLib.getCopyAssetsStatus() == HQJniGameLib.COPY_ASSETS_STATUS_SUCCESS);
	}

	private static int update() {
		HQJniGameLib.updateRes();
		// Unlike copy, it waits for any status other than WAIT and returns it, so callers can
		// assert success or failure.
		waitFor(() -> HQJniGameLib.getUpdateResStatus() != HQJniGameLib.UPDATE_RES_STATUS_WAIT);
		return HQJniGameLib.getUpdateResStatus();
	}

	@Test
	public void copyIsForcedOnlyWhenChannelOrVersionChanged() throws Exception {
		AppActivity activity = startGame();
		// The packaged bytes, kept to compare against the copied file after each forced copy.
		byte[] asset = activity.getAssets().open("res/logo.png").readAllBytes();
		File logo = new File(ResourcePaths.getInstance().resDir, "logo.png");
		copy();
		Files.write(logo.toPath(), "local".getBytes());
		copy();
		// The local edit survives a second copy while channel and version are unchanged, so that
		// copy was not forced.
		assertEquals("local", new String(Files.readAllBytes(logo.toPath())));

		// A different stored resource channel forces the copy; the test expects the packaged file
		// back and the channel stored as "mi" again.
		activity.getSharedPreferences("__hq_game_sp__", Context.MODE_PRIVATE).edit().putString("__hq_res_channel_", "uc").commit();
		copy();
		assertArrayEquals(asset, Files.readAllBytes(logo.toPath()));
		assertEquals("mi", MessageUtils.getResChannel(activity));

		Files.write(logo.toPath(), "local".getBytes());
		// A stored version of 0 forces the copy, which then stores 1 as the test expects.
		MessageUtils.setResVersion(activity, 0);
		copy();
		assertArrayEquals(asset, Files.readAllBytes(logo.toPath()));
		assertEquals(1, MessageUtils.getResVersion(activity));

		// the resource folder is not there yet
		Files.delete(logo.toPath());
		// Files.delete refuses a directory that is not empty, so this relies on logo.png being the
		// only file left in resDir.
		Files.delete(logo.getParentFile().toPath());
		copy();
		assertArrayEquals(asset, Files.readAllBytes(logo.toPath()));
	}

	@Test
	public void updateChecksMd5OfWhatItDownloaded() throws Exception {
		serveResource(2, "data.bin", "hello world");
		AppActivity activity = startGame();
		// The partly downloaded file that the update resumes from; its folder may not exist yet,
		// hence mkdirs.
		File partial = new File(ResourcePaths.getInstance().downloadDir, "data.bin");
		partial.getParentFile().mkdirs();

		// "HELLO" has the right length but the wrong bytes, so resuming after it yields "HELLO
		// world", whose MD5 is not that of "hello world"; the update fails and the stored
		// downloaded version stays 0.
		Files.write(partial.toPath(), "HELLO".getBytes());
		assertEquals(HQJniGameLib.UPDATE_RES_STATUS_FAIL, update());
		assertTrue(nativeMessages().contains("UPDATE_RES_RETURN fail"));
		assertEquals(0, activity.getSharedPreferences("__hq_game_sp__", 0).getInt("__hq_download_res_ver_", 0));

		// A correct 5-byte prefix: the rest, " world", completes the file and the check passes.
		Files.write(partial.toPath(), "hello".getBytes());
		assertEquals(HQJniGameLib.UPDATE_RES_STATUS_SUCCESS, update());
		assertEquals("hello world", new String(Files.readAllBytes(partial.toPath())));

		// already complete, then a server that answers a range with the whole file
		assertEquals(HQJniGameLib.UPDATE_RES_STATUS_SUCCESS, update());
		// With the whole file sent for a range request, the result must still be "hello world",
		// not "hello" followed by the whole file.
		server.ignoreRange = true;
		Files.write(partial.toPath(), "hello".getBytes());
		assertEquals(HQJniGameLib.UPDATE_RES_STATUS_SUCCESS, update());
		assertEquals("hello world", new String(Files.readAllBytes(partial.toPath())));
	}

	@Test
	public void updateRefusesPathOutsideDownloadFolder() throws Exception {
		serveResource(2, "evil.txt", "x");
		// Resolved against downloadDir, this path would land in resDir; the update must fail
		// without creating the file.
		server.localPaths.put("evil.txt", "../res/evil.txt");
		startGame();
		assertEquals(HQJniGameLib.UPDATE_RES_STATUS_FAIL, update());
		assertFalse(new File(ResourcePaths.getInstance().resDir, "evil.txt").exists());
	}

	@Test
	public void updateWithoutNewerVersionOrNetworkDownloadsNothing() throws Exception {
		// Version 0 is served, which the test treats as not newer, so the update succeeds without
		// downloading.
		serveResource(0, "data.bin", "x");
		AppActivity activity = startGame();
		assertEquals(HQJniGameLib.UPDATE_RES_STATUS_SUCCESS, update());
		assertFalse(new File(ResourcePaths.getInstance().downloadDir, "data.bin").exists());

		// No active network, so the update is expected to fail.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(HQJniGameLib.UPDATE_RES_STATUS_FAIL, update());
	}
}
