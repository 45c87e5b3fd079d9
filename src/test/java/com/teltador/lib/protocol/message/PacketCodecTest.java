/*
 * Tests PacketCodec on its own, under Robolectric but without GameTestBase, so no server or game
 * runs. Before each test the hqbase library is loaded and the PacketCodec singleton is obtained.
 * encode writes a fixed header whose fields the test reads back with MessageUtils.readInt at fixed
 * offsets, and decode rebuilds the body class chosen by the message code. Corrupt length fields,
 * truncation and unknown codes must make decode return null rather than throw, while encoding a
 * class with no message code throws.
 */
package com.teltador.lib.protocol.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.teltador.lib.interfaces.HQTerminalInfo;
import com.teltador.lib.util.MessageUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PacketCodecTest {

	@Before
	public void loadCipher() {
		System.loadLibrary("hqbase");
		PacketCodec.getInstance();
	}

	@Test
	public void encodeWritesHeadAndDecodeRebuildsBody() throws Exception {
		StatReq req = new StatReq();
		req.ter = new HQTerminalInfo();
		req.ter.appId = "10001";
		req.ter.sw = 320;
		req.list = new ArrayList<StatItem>();
		StatItem item = new StatItem();
		item.t = 12;
		item.g = 3;
		item.c = 2;
		req.list.add(item);
		byte[] buf = PacketCodec.encode(req, false);

		// Header layout as asserted: byte 0 is 1, the int at 1 is the whole length, the int at 5
		// is the body length and byte 9 the request flag; e.g. a 60-byte buffer reads 60 at offset
		// 1 and 60 minus PROTOCOL_HEAD_LENGTH at offset 5.
		assertEquals(1, buf[0]);
		assertEquals(buf.length, MessageUtils.readInt(buf, 1));
		assertEquals(buf.length - PacketCodec.PROTOCOL_HEAD_LENGTH, MessageUtils.readInt(buf, 5));
		assertEquals(PacketCodec.PROTOCL_REQ, buf[9]);
		// StatReq's message code, which sits at offset 18.
		assertEquals(100004, MessageUtils.readInt(buf, 18));

		Packet packet = PacketCodec.decode(buf, false);
		assertEquals(100004, packet.head.code);
		StatReq back = (StatReq) packet.body;
		assertEquals("10001", back.ter.appId);
		assertEquals(320, back.ter.sw);
		assertEquals(12, back.list.get(0).t);
		assertEquals(3, back.list.get(0).g);
		assertEquals(2, back.list.get(0).c);
	}

	@Test
	public void eachResponseCodeDecodesAsItsOwnClass() throws Exception {
		assertTrue(PacketCodec.decode(PacketCodec.encode(new ActionResp(), false), false).body instanceof ActionResp);
		ResourceListResp list = new ResourceListResp();
		list.rv = 7;
		ResourceInfo info = new ResourceInfo();
		info.sp = "a.png";
		info.size = 10;
		// resList is used without assigning it first, so a new ResourceListResp must already hold
		// a list.
		list.resList.add(info);
		ResourceListResp back = (ResourceListResp) PacketCodec.decode(PacketCodec.encode(list, false), false).body;
		assertEquals(7, back.rv);
		assertEquals("a.png", back.resList.get(0).sp);
		assertEquals(10, back.resList.get(0).size);
	}

	@Test
	public void badLengthsDecodeToNull() throws Exception {
		byte[] buf = PacketCodec.encode(new LoginResp(), false);
		// 21 bytes cut the code field at offsets 18-21 short; one byte less than the whole buffer
		// must fail as well.
		assertNull(PacketCodec.decode(Arrays.copyOf(buf, 21), false));
		assertNull(PacketCodec.decode(Arrays.copyOf(buf, buf.length - 1), false));
		byte[] longRaw = buf.clone();
		// writeInt takes array, value and offset; here the body length claims the whole buffer,
		// more than there is.
		MessageUtils.writeInt(longRaw, buf.length, 5);
		assertNull(PacketCodec.decode(longRaw, false));
		byte[] shortMsg = buf.clone();
		// The total-length field set to 10 no longer matches the buffer.
		MessageUtils.writeInt(shortMsg, 10, 1);
		assertNull(PacketCodec.decode(shortMsg, false));
		byte[] unknown = buf.clone();
		// 123 is not a known message code, so there is no body class to build.
		MessageUtils.writeInt(unknown, 123, 18);
		assertNull(PacketCodec.decode(unknown, false));
	}

	@Test
	public void messageWithoutCodeIsRefused() {
		try {
			// HQTerminalInfo has no message code, and encode must throw with a message that names
			// this.
			PacketCodec.encode(new HQTerminalInfo(), false);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("can't get message code"));
		}
	}
}
