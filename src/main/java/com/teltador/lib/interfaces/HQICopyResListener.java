package com.teltador.lib.interfaces;

/**
 * 资源拷贝回调接口
 */
public interface HQICopyResListener
{
    /**
     * 拷贝进度回调
     * 
     * @param progress
     *            拷贝进度
     */
    public void onCopyStep(float progress);

    /**
     * 拷贝完成
     */
    public void onCopySuccess();

    /**
     * 拷贝失败
     */
    public void onCopyFail();

}
