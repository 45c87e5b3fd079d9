package com.teltador.lib.protocol.message;

import com.teltador.lib.interfaces.HQTerminalInfo;

import java.util.List;

/**
 * The Class StatReq.
 */
@ProtocolMessage(code = 100004)
public class StatReq {

    /** The ter. */
    public HQTerminalInfo ter;

    /** The list. */
    public List<StatItem> list;
}
