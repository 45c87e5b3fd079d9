package com.teltador.lib.interfaces;

/**
 * 支付结果回调接口
 */
public interface HQIPaymentListener
{
    /**
     * 支付成功回调
     * 
     * @param payCode
     *            支付代码
     */
    public void onPaySuccess(int payCode);

    /**
     * 支付失败回调
     * 
     * @param errMsg
     *            错误信息文本
     */
    public void onPayFail(String errMsg);

    /**
     * 支付取消回调
     * 
     * @param errMsg
     *            错误信息文本
     */
    public void onPayCancel(String errMsg);

}
