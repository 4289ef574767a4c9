/*
 * Holds one process-wide settings object reached through getInstance. It has a play state that
 * callers write and an interrupt mode that always returns 0.
 */
package com.melsatix.ad.plugin.ui.video;

/**
 * Playback settings shared by the reward screens and the video view.
 */
public class PlayConfig {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no lock.
     */
    private static final PlayConfig INSTANCE = new PlayConfig();

    /** 0 stopped, 1 paused. */
    private int playState;

    public static PlayConfig getInstance() {
        return INSTANCE;
    }

    /**
     * @param playState 0 when playback has stopped (finished, failed or the screen closed), 1 when
     *                  it is paused
     */
    public void setPlayState(int playState) {
        this.playState = playState;
    }

    /**
     * What the video view does when its texture goes away: 0 releases the player and has the
     * ready listener open the video again when the texture comes back; 1 would keep the player
     * and only move it to the new texture. The reward screens rely on 0.
     */
    public int getInterruptMode() {
        return 0;
    }
}
