package com.teltador.lib.protocol.message;

import com.teltador.lib.interfaces.HQTerminalInfo;

/**
 * The Class PingReq.
 */
@ProtocolMessage(code = 100005)
public class PingReq {

    /** The ter. */
    public HQTerminalInfo ter;

}
