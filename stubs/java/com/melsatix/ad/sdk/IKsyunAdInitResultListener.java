/*
 * Stand-in for the host SDK, which loads this plug-in and hands it these types; only the members
 * the plug-in calls are here.
 */
package com.melsatix.ad.sdk;

import java.util.HashMap;

public interface IKsyunAdInitResultListener {
    void onSuccess(HashMap<String, Object> params);

    void onFailure(int errCode, String errMsg);
}
