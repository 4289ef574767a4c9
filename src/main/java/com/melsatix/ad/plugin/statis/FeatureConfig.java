/*
 * A singleton that answers, by reflection, whether android.app.Activity has a public method of a
 * given name, so callers can test for version-dependent features.
 */
package com.melsatix.ad.plugin.statis;

import android.app.Activity;

import java.lang.reflect.Method;

/**
 * Tells which platform features this device has, by the Activity method that offers them (such
 * as requestPermissions from Android 6.0 on).
 */
public class FeatureConfig {

    private static final FeatureConfig instance = new FeatureConfig();

    public static FeatureConfig getInstance() {
        return instance;
    }

    public boolean isEnabled(String activityMethod) {
        // getMethods lists public methods, inherited ones included. Only the name is compared, so
        // any overload matches, and the walk is repeated on every call.
        for (Method method : Activity.class.getMethods()) {
            if (method.getName().equals(activityMethod)) {
                return true;
            }
        }
        return false;
    }
}
