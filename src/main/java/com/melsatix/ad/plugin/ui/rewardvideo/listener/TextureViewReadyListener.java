/*
 * Callback that PlayerBehavior registers on TextureVideoView, then relays to its own ready
 * callback.
 */
package com.melsatix.ad.plugin.ui.rewardvideo.listener;

public interface TextureViewReadyListener {
    void onTextureViewReady();
}
