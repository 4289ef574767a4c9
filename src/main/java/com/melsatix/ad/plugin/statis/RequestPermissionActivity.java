/*
 * Plugin activity that requests the runtime permissions listed in its bundle's "permissions"
 * array, then finishes once the result arrives. Each step is gated by a FeatureConfig flag, and a
 * disabled flag finishes the activity at once. A granted READ_PHONE_STATE starts GlobalInfo
 * collection for the application.
 */
package com.melsatix.ad.plugin.statis;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.melsatix.ad.plugin.base.BasePluginActivity;
import com.melsatix.ad.plugin.log.Logger;
import com.melsatix.ad.plugin.statis.globalInfo.GlobalInfo;

/**
 * Android 6.0以上请求动态权限
 */
@TargetApi(23)
public class RequestPermissionActivity extends BasePluginActivity {

    /**
     * Lets onRequestPermissionsResult recognise the results of its own request.
     */
    private int mRequestCode = 101;

    public void finishActivity() {
        getActivity().finish();
    }

    private void handleInstance(Bundle bundle) {
        // Without this flag no permission is requested and the activity closes immediately.
        if (!FeatureConfig.getInstance().isEnabled("requestPermissions")) {
            Logger.error("GLOBALSTATIS", "handleIntent  has no Method requestPermissions");
            finishActivity();
            return;
        }

        // When the array is missing, no request is made, and nothing in this method finishes the
        // activity.
        String[] permissions = bundle.getStringArray("permissions");
        if (permissions != null) {
            getActivity().requestPermissions(permissions, mRequestCode);
        }
    }


    private void getStatisInfoByPermission(String permission) {
        if (permission.equals("android.permission.READ_PHONE_STATE")) {
            GlobalInfo.getInstance().collectAndSend(getActivity().getApplication());
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The permission list is read from the bundle handed to onCreate.
        handleInstance(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == mRequestCode) {
            // When this flag is off, results are not examined, so no info collection is triggered
            // even for granted permissions.
            if (!FeatureConfig.getInstance().isEnabled("shouldShowRequestPermissionRationale")) {
                finishActivity();
                return;
            }
            // Each permission is checked in order: granted ones go to getStatisInfoByPermission,
            // while denied ones cause no further action.
            boolean[] tips = new boolean[permissions.length];
            for (int i = 0; i < permissions.length; i++) {
                tips[i] = getActivity().shouldShowRequestPermissionRationale(permissions[i]);
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (tips[i]) {
                        // 权限被拒绝，不做处理
                    }
                } else {
                    getStatisInfoByPermission(permissions[i]);
                }
            }
        }
        // Reached for any request code, so every permission result closes the activity.
        finishActivity();
    }

}
