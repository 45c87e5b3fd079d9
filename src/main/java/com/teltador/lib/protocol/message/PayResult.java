package com.teltador.lib.protocol.message;

import com.teltador.lib.interfaces.HQTerminalInfo;

/**
 * The Class PayResult.
 */
@ProtocolMessage(code = 100001)
public final class PayResult {

    /** The tid. */
    public int tid;

    /** The gid. */
    public int gid;

    /** The pch. */
    public int pch;

    /** The ter. */
    public HQTerminalInfo ter;

    /** The oid. */
    public String oid;

    /** The amount. */
    public int amount;

    /** The time. */
    public String time;

    /** The status. */
    public int status;

    /** The code. */
    public int code;

    /** The msg. */
    public String msg;
}
