/*
 * Login request, code 100000, carrying the terminal information object.
 */
package com.teltador.lib.protocol.message;

import com.teltador.lib.interfaces.HQTerminalInfo;

/**
 * The Class LoginReq.
 */
@ProtocolMessage(code = 100000)
public class LoginReq {
    public HQTerminalInfo ter;
}
