/*
 * Gives plug-in screen code an activity-like base with one piece of state: the proxy activity
 * stored by attach. setContentView, findViewById and the default back handling all delegate to
 * that proxy, while the lifecycle hooks are empty for subclasses to override. attach must come
 * before any delegating call, because until then the field is null and those calls throw
 * NullPointerException.
 */
package com.melsatix.ad.plugin.base;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

/**
 * A plug-in screen. It is no Android activity of its own: the host's proxy activity creates it,
 * hands itself over through attach, and forwards its lifecycle, keys and results to it. Window,
 * views and finishing all go through the proxy returned by getActivity().
 */
public class BasePluginActivity {

    /**
     * Null until attach runs; every delegating method below dereferences it.
     */
    private Activity mProxyActivity;

    /**
     * Called by the proxy activity before onCreate.
     */
    public void attach(Activity proxyActivity) {
        mProxyActivity = proxyActivity;
    }

    /**
     * The host proxy activity that shows this screen.
     */
    public Activity getActivity() {
        return mProxyActivity;
    }

    /**
     * @param savedInstanceState the extras of the intent that started the proxy activity
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void setContentView(int layoutResID) {
        // The layout is inflated into the proxy's window, so the id is resolved through the
        // proxy's resources.
        mProxyActivity.setContentView(layoutResID);
    }

    public View findViewById(int id) {
        return mProxyActivity.findViewById(id);
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    /**
     * Back closes the screen unless a subclass overrides this.
     */
    public void onBackPressed() {
        // finish ends the proxy activity itself, so the host screen closes together with this
        // object.
        mProxyActivity.finish();
    }

    /**
     * @return true when the key was handled here; false lets the proxy handle it as usual
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
