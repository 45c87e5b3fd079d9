/*
 * Header fields of one packet, written and read at fixed offsets by PacketCodec.
 */
package com.teltador.lib.protocol.message;

/**
 * The Class PacketHead.
 */
public final class PacketHead {
    public byte ver;
    public int  msgLen;
    public int  rawLen;
    public byte type;
    public long seq;
    public int  code;
}
