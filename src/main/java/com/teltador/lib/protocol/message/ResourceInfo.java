package com.teltador.lib.protocol.message;

/**
 * The Class ResourceInfo. Field names are the JSON keys on the wire.
 */
public final class ResourceInfo {
    /**
     * Each field name doubles as its JSON key, so renaming a field changes the wire format.
     */
    public String md5;
    public long   size;
    public int    type;
    
    public String sp;
    public String lp;
}
