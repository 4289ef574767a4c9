/*
 * Supplies the base URL every request starts with: the proxy's server URL, or the fixed test host
 * when that URL is empty and the environment is 5.
 */
package com.melsatix.ad.plugin.protocol;

import android.text.TextUtils;

import com.melsatix.ad.plugin.KsyunAdSdkProxy;

/**
 * The ad server's base URL, from the host's "KeyServerUrl" setting.
 */
public class BaseApi {

    /**
     * The test server of environment 5, used when no server URL is set.
     */
    private static final String TEST_ENV_HOST = "http://203.0.113.10";

    public static String getHttpEnvHost() {
        String url = KsyunAdSdkProxy.getInstance().getServerUrl();
        // In any other environment, an empty or null server URL is returned unchanged.
        if (TextUtils.isEmpty(url) && KsyunAdSdkProxy.getInstance().getSdkEnv() == 5) {
            return TEST_ENV_HOST;
        }
        return url;
    }
}
