/*
 * Converts annotated message objects to and from frames made of a 22-byte header and a JSON body
 * that may pass through NativeCrypto. The header holds the version at byte 0, msgLen at bytes 1-4,
 * rawLen at 5-8, the type at 9, seq at 10-17 and the code at 18-21. encode and decode are static,
 * but only the private constructor fills the code-to-class table. So getInstance must run before
 * decode, or every lookup finds no class.
 */
package com.teltador.lib.protocol.message;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.teltador.lib.nativebridge.NativeCrypto;
import com.teltador.lib.log.Logger;
import com.teltador.lib.util.MessageUtils;

/**
 * The Class PacketCodec.
 */
public final class PacketCodec {

    /**
     * The instance.
     */
    private static PacketCodec instance;

    /**
     * The message classes.
     */
    private static Map<Integer, Class> messageClasses = new HashMap<Integer, Class>();

    /**
     * The Constant PROTOCOL_HEAD_LENGTH.
     */
    public static final int PROTOCOL_HEAD_LENGTH = 22;
    /**
     * Written to header byte 0 by encode.
     */
    public static final byte PROTOCL_VERSION = 1;

    /**
     * Header type byte value for requests; encode writes this value on every message it builds.
     */
    public static final byte PROTOCL_REQ = 1;

    public static final byte PROTOCL_RESP = 2;

    /**
     * Instantiates a new packet codec.
     */
    private PacketCodec() {
        // Only these eight registered codes map to a class in decode; encode does not need this
        // table because it reads the code from the message's annotation.
        messageClasses.put(MessageUtils.getMessageCode(LoginReq.class), LoginReq.class);
        messageClasses.put(MessageUtils.getMessageCode(LoginResp.class), LoginResp.class);
        messageClasses.put(MessageUtils.getMessageCode(ReportReq.class), ReportReq.class);
        messageClasses.put(MessageUtils.getMessageCode(ResourceListResp.class),
                ResourceListResp.class);
        messageClasses.put(MessageUtils.getMessageCode(StatReq.class), StatReq.class);
        messageClasses.put(MessageUtils.getMessageCode(ActionResp.class), ActionResp.class);
        messageClasses.put(MessageUtils.getMessageCode(PingReq.class), PingReq.class);
        messageClasses.put(MessageUtils.getMessageCode(ConfigResp.class), ConfigResp.class);
    }

    /**
     * Gets the single instance of PacketCodec.
     *
     * @return single instance of PacketCodec
     */
    public static PacketCodec getInstance() {
        // The first call builds the instance and, as a side effect, fills the shared static class
        // table.
        if (instance == null) {
            instance = new PacketCodec();
        }
        return instance;
    }

    /**
     * Encode.
     *
     * @param message the message
     * @param encrypt the encrypt
     * @return the byte[]
     * @throws Exception the exception
     */
    public static byte[] encode(Object message, boolean encrypt) throws Exception {
        try {
            // A code of 0, which is also the annotation's default, is rejected before any encoding
            // work.
            int msgTypeCode = MessageUtils.getMessageCode(message.getClass());
            if (msgTypeCode == 0) {
                throw new Exception("can't get message code");
            }

            String origbodyStr = MessageUtils.toJson(message).toString();
            Logger.debug("base", "send body=" + origbodyStr);
            ProtocolMessage protocolMessage = MessageUtils.getProtocolAnnotation(message);
            byte[] encryptBodyBytes = null;
            // The annotation's encrypt flag decides whether native encryption runs at all, and the
            // method's encrypt argument is only passed on to it as 1 or 0; without the annotation,
            // the plain UTF-8 bytes are sent.
            if (protocolMessage != null && protocolMessage.encrypt()) {
                encryptBodyBytes = NativeCrypto.getInstance()
                        .nativeEncrypt(origbodyStr.getBytes("UTF-8"), 1,
                                encrypt ? 1 : 0);
            } else {
                encryptBodyBytes = origbodyStr.getBytes("UTF-8");
            }

            if (encryptBodyBytes == null) {
                throw new Exception("encryptBodyBytes is null");
            }

            PacketHead head = new PacketHead();
            head.ver = PROTOCL_VERSION;
            // msgLen counts the header plus the body as sent, and rawLen the plain JSON bytes. For
            // example, a 100-byte body encrypted to 112 bytes gives msgLen 134 and rawLen 100.
            head.msgLen = encryptBodyBytes.length + PROTOCOL_HEAD_LENGTH;
            head.rawLen = origbodyStr.getBytes("UTF-8").length;
            // The sequence value is the current time in epoch milliseconds rather than a counter,
            // so two messages built in the same millisecond share it.
            head.seq = new Date().getTime();
            head.type = PROTOCL_REQ;
            head.code = msgTypeCode;

            byte[] headBuf = new byte[PROTOCOL_HEAD_LENGTH];
            headBuf[0] = head.ver;
            MessageUtils.writeInt(headBuf, head.msgLen, 1);
            MessageUtils.writeInt(headBuf, head.rawLen, 5);
            headBuf[9] = head.type;
            // seq is stored least significant byte first, from byte 10 through byte 17, which
            // matches the order decode reads it back.
            headBuf[17] = (byte) (head.seq >> 56);
            headBuf[16] = (byte) (head.seq >> 48);
            headBuf[15] = (byte) (head.seq >> 40);
            headBuf[14] = (byte) (head.seq >> 32);
            headBuf[13] = (byte) (head.seq >> 24);
            headBuf[12] = (byte) (head.seq >> 16);
            headBuf[11] = (byte) (head.seq >> 8);
            headBuf[10] = (byte) head.seq;
            MessageUtils.writeInt(headBuf, head.code, 18);

            byte[] msgBuf = new byte[headBuf.length + encryptBodyBytes.length];
            System.arraycopy(headBuf, 0, msgBuf, 0, PROTOCOL_HEAD_LENGTH);
            System.arraycopy(encryptBodyBytes, 0, msgBuf, PROTOCOL_HEAD_LENGTH,
                    encryptBodyBytes.length);
            return msgBuf;
        } catch (Exception e) {
            // Any failure is logged and rethrown as a new Exception whose text names the message
            // class and the original message.
            Logger.errorWithTrace("base", e);
            throw new Exception("serialize message " + message.getClass() + " fail:"
                    + e.getLocalizedMessage());
        }
    }

    /**
     * Decode.
     *
     * @param buf     the buf
     * @param encrypt the encrypt
     * @return the packet
     */
    public static Packet decode(byte[] buf, boolean encrypt) {
        PacketHead head = null;
        try {
            // A buffer shorter than the 22-byte header leaves head null, and the check below then
            // ends in the catch block.
            int remainingSize = buf.length - PacketCodec.PROTOCOL_HEAD_LENGTH;

            // 先接收包头
            if (remainingSize < 0) {
                head = null;
            } else {
                head = new PacketHead();
                head.ver = buf[0];
                head.msgLen = MessageUtils.readInt(buf, 1);
                head.rawLen = MessageUtils.readInt(buf, 5);
                head.type = buf[9];
                head.seq = (long) (0xFF & buf[17]) << 56 | (long) (0xFF & buf[16]) << 48
                        | (long) (0xFF & buf[15]) << 40 | (long) (0xFF & buf[14]) << 32
                        | (long) (0xFF & buf[13]) << 24 | (long) (0xFF & buf[12]) << 16
                        | (long) (0xFF & buf[11]) << 8 | (long) (0xFF & buf[10]);
                head.code = MessageUtils.readInt(buf, 18);
            }

            // The declared length must cover at least the header and must not exceed the bytes
            // received; any bytes beyond msgLen are ignored.
            if (head == null || head.msgLen < PROTOCOL_HEAD_LENGTH || head.msgLen > buf.length) {
                throw new Exception("message length error,recv length=" + buf.length
                        + ", head len=" + head.msgLen);
            }

            // 包头解析完成
            byte[] bodyBuf = new byte[head.msgLen - PacketCodec.PROTOCOL_HEAD_LENGTH];
            System.arraycopy(buf, PacketCodec.PROTOCOL_HEAD_LENGTH, bodyBuf, 0, bodyBuf.length);

            // The body always goes through NativeCrypto.decrypt, whatever the message class's
            // annotation says, and the caller's encrypt flag is passed along.
            byte[] plainBuf = NativeCrypto.getInstance().decrypt(bodyBuf,
                    1, encrypt);

            // rawLen trims the decrypted output to the original JSON length; if the output is
            // shorter, arraycopy throws and decode returns null.
            byte[] realbuf = new byte[head.rawLen];
            System.arraycopy(plainBuf, 0, realbuf, 0, realbuf.length);
            String bodyStr = new String(realbuf, "utf-8");
            Logger.debug("base", "recv body=" + bodyStr);
            JSONObject jobj = new JSONObject(bodyStr);
            // An unregistered code passes a null class to fromJson.
            Object message = MessageUtils.fromJson(jobj, messageClasses.get(head.code));
            Packet packet = new Packet();
            packet.head = head;
            packet.body = message;
            return packet;
        } catch (Exception e) {
            // Every failure yields null rather than an exception, so callers must check the
            // result.
            Logger.errorWithTrace("base", e);
            return null;
        }
    }

}
