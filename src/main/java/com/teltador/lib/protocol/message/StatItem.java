package com.teltador.lib.protocol.message;

/**
 * The Class StatItem. Field names are the JSON keys on the wire.
 */
public final class StatItem {

    /**
     * Single-letter names are the wire keys; keep them as they are.
     */
    public int c;

    public int g;

    public int t;
}
