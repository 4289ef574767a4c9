/*
 * Lets callers start, pause and query a player's length, position and playing state without
 * depending on the view class that plays the video.
 */
package com.melsatix.ad.plugin.ui.rewardvideo.contract;

/**
 * Playback control of a video view.
 */
public interface IMediaPlayerControl {

    void start();

    void pause();

    /**
     * @return the length in milliseconds, 0 while nothing is open
     */
    int getDuration();

    /**
     * @return the position in milliseconds, 0 while nothing is open
     */
    int getCurrentPosition();

    boolean isPlaying();
}
