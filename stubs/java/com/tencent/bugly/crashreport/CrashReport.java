/*
 * Stand-in for the crash-report service the plug-in starts at init. It reports nothing; it only
 * keeps what it is given so the plug-in's calls run.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    private static UserStrategy strategy;

    /**
     * Only stores the strategy here; unlike the Bugly SDK, it starts no crash reporting.
     */
    public static void initCrashReport(Context context, String appId, boolean isDebug, UserStrategy userStrategy) {
        strategy = userStrategy;
    }

    public static class UserStrategy {
        private String appVersion;
        private String appPackageName;

        public UserStrategy(Context context) {
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public void setAppPackageName(String appPackageName) {
            this.appPackageName = appPackageName;
        }
    }
}
