package com.teltador.lib.ntp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.teltador.GameTestBase;
import com.teltador.lib.interfaces.HQJniGameLib;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Test;

/**
 * NTP time, against a small NTP responder on 127.0.0.1 that runs one hour ahead.
 */
public class NtpTest extends GameTestBase {
	private static final long AHEAD_MS = 3600000L;

	/**
	 * 2208988800 is the number of seconds from 1900 to 1970. Example: millis 1500 gives seconds
	 * 2208988801 and fraction (500 << 32) / 1000 = 0x80000000, each written big-endian in 4 bytes.
	 */
	private static void writeTimestamp(byte[] buf, int offset, long millis) {
		long seconds = millis / 1000L + 2208988800L;
		long fraction = ((millis % 1000L) << 32) / 1000L;
		for (int i = 0; i < 4; i++) {
			buf[offset + i] = (byte) (seconds >> (24 - 8 * i));
			buf[offset + 4 + i] = (byte) (fraction >> (24 - 8 * i));
		}
	}

	@Test
	public void queryReadsNetworkTimeFromResponder() throws Exception {
		// Ports below 1024 usually need privileges on Linux, so binding 123 can fail when the
		// tests run unprivileged.
		final DatagramSocket responder = new DatagramSocket(123, InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread(() -> {
			try {
				byte[] buf = new byte[48];
				DatagramPacket request = new DatagramPacket(buf, buf.length);
				responder.receive(request);
				long now = System.currentTimeMillis() + AHEAD_MS;
				// Copies the client's transmit time (bytes 40-47) into the originate field
				// (24-31), as a server's reply does.
				System.arraycopy(buf, 40, buf, 24, 8);
				// 0x1C sets leap indicator 0, version 3 and mode 4, a server reply.
				buf[0] = 0x1C;
				writeTimestamp(buf, 32, now);
				// Receive and transmit times are the same moment, one hour ahead.
				writeTimestamp(buf, 40, now);
				responder.send(new DatagramPacket(buf, buf.length, request.getSocketAddress()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		thread.start();
		try {
			NtpClient client = new NtpClient();
			assertTrue(client.query("127.0.0.1"));
			long expected = System.currentTimeMillis() + AHEAD_MS;
			// client.offset is compared with an absolute time one hour ahead, within 2 s, so it
			// holds network time rather than a difference.
			assertTrue("offset " + client.offset + " vs " + expected, Math.abs(client.offset - expected) < 2000);
		} finally {
			// Closing the socket also ends a receive that never got a request.
			thread.join(5000);
			responder.close();
		}
	}

	@Test
	public void queryFailsWithoutAnswerAndClosesItsSocket() {
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 40; i++) {
			assertFalse(new NtpClient().query("no-such-host.invalid"));
		}
		// Forty failed queries may leave fewer than 20 new descriptors, which fails if each query
		// kept its socket open.
		assertTrue(new File("/proc/self/fd").list().length - open < 20);
	}

	@Test
	public void verifyTimeWaitsSyncsAndResetsOnFailure() {
		startGame();
		TimeSync sync = TimeSync.getInstance();
		waitFor(() -> sync.offset != 0);
		// The test expects -1 here, and this call starts the reset described next.
		assertEquals(-1L, HQJniGameLib.getNtpVerifyTime());
		// the reset wakes the sync thread, which asks the servers again (none answers here)
		waitFor(() -> sdkLog().stream().filter(l -> l.startsWith("[time] java.net.UnknownHostException: ntp.sjtu.edu.cn")).count() >= 2);
		waitFor(() -> sync.offset == -1L);
		sync.offset = 0L;
		assertEquals(0L, HQJniGameLib.getNtpVerifyTime());
		// 1700000000123 ms becomes 1700000000 s; the milliseconds are dropped.
		sync.offset = 1700000000123L;
		assertEquals(1700000000L, HQJniGameLib.getNtpVerifyTime());
	}
}
