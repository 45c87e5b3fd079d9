/*
 * Report request, code 100003, carrying only the terminal information object.
 */
package com.teltador.lib.protocol.message;

import com.teltador.lib.interfaces.HQTerminalInfo;

/**
 * The Class ReportReq.
 */
@ProtocolMessage(code = 100003)
public class ReportReq {
    public HQTerminalInfo ter;
}
