package com.melsatix.ad.plugin.ui.rewardvideo.listener;

/**
 * 自定义播放器，用于回调
 */
public interface PlayerEventListener {

    /**
     * 播放准备完毕
     */
    void onPlayerPrepared();

    /**
     * 缓冲开始
     */
    void onPlayerBufferingStart();

    /**
     * 缓冲结束
     */
    void onPlayerBufferingEnd();

    /**
     * 播放结束
     */
    void onPlayerComplete();

    /**
     * 播放错误
     */
    void onPlayerError(int what, int extra);

    /**
     * 第一帧渲染完成
     */
    void onPlayerFirstVideoFrame();
}
