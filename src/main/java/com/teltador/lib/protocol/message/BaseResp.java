package com.teltador.lib.protocol.message;

/**
 * The Class BaseResp.
 */
public class BaseResp {

    /** The ret. */
    public int ret; // 错误码
}
