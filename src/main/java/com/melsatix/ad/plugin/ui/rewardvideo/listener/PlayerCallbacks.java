/*
 * Groups player callback interfaces; it holds the one that PlayerBehavior fires when the
 * TextureView is ready to render.
 */
package com.melsatix.ad.plugin.ui.rewardvideo.listener;

/**
 * 播放器回调列表
 */
public interface PlayerCallbacks {

    /**
     * TextureView 渲染准备完毕监听
     */
    interface TextureReadyCallback {

        void onTextureViewPrepareReady();
    }
}
