/*
 * Carries one line of text for the on-screen log in a public field.
 */
package com.melsatix.ad.plugin.eventbus.event;

/**
 * Asks PluginService to show the on-screen log with this line.
 */
public class EnableScreenlog {
    public String logmsg;

    public EnableScreenlog(String logmsg) {
        this.logmsg = logmsg;
    }
}
