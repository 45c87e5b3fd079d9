package com.teltador.lib.protocol.message;

/**
 * The Class Packet.
 */
public final class Packet {
    /**
     * Header as decoded from the first 22 bytes; body is the message object built from the JSON
     * payload.
     */
    public PacketHead head;
    public Object     body;
}
