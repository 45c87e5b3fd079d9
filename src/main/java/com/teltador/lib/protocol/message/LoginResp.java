/*
 * Login response, code 200000, adding a policy value that defaults to zero.
 */
package com.teltador.lib.protocol.message;

/**
 * The Class LoginResp.
 */
@ProtocolMessage(code = 200000)
public class LoginResp extends BaseResp {
    public int policy = 0;
}
