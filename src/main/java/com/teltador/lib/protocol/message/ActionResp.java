package com.teltador.lib.protocol.message;

/**
 * The Class ActionResp.
 */
@ProtocolMessage(code = 200004)
public class ActionResp extends BaseResp {
}
