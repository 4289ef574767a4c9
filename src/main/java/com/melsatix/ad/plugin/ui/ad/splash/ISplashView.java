/*
 * Receives the countdown handler's call on each timer tick.
 */
package com.melsatix.ad.plugin.ui.ad.splash;

/**
 * The splash view as its countdown handler drives it.
 */
public interface ISplashView {
    void handleCountDown();
}
