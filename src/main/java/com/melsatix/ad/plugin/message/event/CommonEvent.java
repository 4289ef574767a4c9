/*
 * Wraps one message string; toString returns it unchanged, so the event can be passed wherever
 * text is expected.
 */
package com.melsatix.ad.plugin.message.event;

/**
 * A message for the reward screen to show as a toast outside production.
 */
public class CommonEvent {
    private final String message;

    public CommonEvent(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
