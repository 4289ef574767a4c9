/*
 * Stand-in for the host SDK's second proxy activity. It hosts a plug-in screen exactly as
 * AdProxyActivity does; only its manifest theme differs (translucent, so a screen such as the
 * interstitial shows over the app beneath it).
 */
package com.melsatix.ad.sdk.ui;

public class AdPermissionProxyActivity extends AdProxyActivity {
}
