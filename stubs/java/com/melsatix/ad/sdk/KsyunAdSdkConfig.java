/*
 * Stand-in for the host SDK, which loads this plug-in and hands it these types; only the members
 * the plug-in calls are here.
 */
package com.melsatix.ad.sdk;

import java.util.HashMap;

/**
 * The host's settings for the plug-in, by key (KeySdkEnv, SCREEN_LOG, WEB_URL, ...).
 */
public class KsyunAdSdkConfig {
    public HashMap<String, Object> mSdkConfigMap = new HashMap<String, Object>();

    public Object getSingleConfig(String key) {
        return mSdkConfigMap.get(key);
    }
}
