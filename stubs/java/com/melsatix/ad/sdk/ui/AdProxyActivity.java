/*
 * Stand-in for the host SDK's proxy activity, which shows a plug-in screen: it creates the
 * plug-in class named by the extra "plugin_class_name", hands it itself and its intent extras,
 * and forwards its lifecycle, keys, back, configuration changes and permission results to it.
 */
package com.melsatix.ad.sdk.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.melsatix.ad.plugin.base.BasePluginActivity;

public class AdProxyActivity extends Activity {

    private static final String TAG = "AdProxyActivity";

    private BasePluginActivity mPluginActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        String className = extras == null ? null : extras.getString("plugin_class_name");
        try {
            mPluginActivity = (BasePluginActivity) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            Log.e(TAG, "cannot create the plug-in screen " + className, e);
            finish();
            return;
        }
        mPluginActivity.attach(this);
        mPluginActivity.onCreate(extras);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mPluginActivity != null) {
            mPluginActivity.onStart();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (mPluginActivity != null) {
            mPluginActivity.onRestart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPluginActivity != null) {
            mPluginActivity.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPluginActivity != null) {
            mPluginActivity.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mPluginActivity != null) {
            mPluginActivity.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPluginActivity != null) {
            mPluginActivity.onDestroy();
        }
    }

    @Override
    public void onBackPressed() {
        if (mPluginActivity != null) {
            mPluginActivity.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mPluginActivity != null && mPluginActivity.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mPluginActivity != null) {
            mPluginActivity.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mPluginActivity != null) {
            mPluginActivity.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
