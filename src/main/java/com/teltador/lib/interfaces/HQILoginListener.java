package com.teltador.lib.interfaces;

import java.util.HashMap;

/**
 * 运行时登录回调接口
 */
public interface HQILoginListener
{
    /**
     * 登录成功
     * 
     * @param param
     *            账号相关参数
     */
    public void onLoginSuccess(HashMap<String, String> param);

    /**
     * 登录失败
     * 
     * @param errMsg
     *            错误消息文本
     */
    public void onLoginFail(String errMsg);

    /**
     * 登录取消
     */
    public void onLoginCancel(String errMsg);

}
