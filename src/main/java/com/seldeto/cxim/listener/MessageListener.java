package com.seldeto.cxim.listener;

import com.seldeto.cxim.CXIMMessage;

import java.util.ArrayList;

/**
 * 消息监听接口
 */

public interface MessageListener {

    /**
     * 收到消息.注意：收到回执消息也会执行该方法
     * @param message 消息体
     */
    void onMessage(CXIMMessage message);

    /**
     * 有批量的消息回来
     * @param messages
     */
    void onMessages(ArrayList<CXIMMessage> messages);

    /**
     * 进度
     * @param message
     */
    void onProgress(CXIMMessage message, float radio);

    /**
     * 媒体状态发生变化，附件上传、下载、上传/下载失败
     * @param message
     */
    void onStatusChanged(CXIMMessage message, int status);

    /**
     * 附件上传、下载结果
     * @param message
     * @param attached 是否是附件(true：附件；false：媒体文件)
     */
    void onResult(CXIMMessage message, boolean attached);

    /**
     * 消息发送结果.该消息可能失败的，你可以自定义处理UI显示
     * @param message
     */
    void onSendResult(CXIMMessage message, boolean isSuccess);

    /**
     * 消息被撤回
     * @param message
     */
    void onRecalled(CXIMMessage message);

    /**
     * 连接失败，进行登录
     * @param message
     */
    void onFailed(CXIMMessage message);

    /**
     * 准备完成，表示可以接收消息了
     */
    void onReady();
}
