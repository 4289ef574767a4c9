/*
 * Hosts an interstitial ad inside the plugin activity framework. onCreate reads the slot ID from
 * its bundle and builds a clickable config with ad type 2. It then creates an InterstitialAdView,
 * which attaches itself over this activity's window, and shows it at once.
 */
package com.melsatix.ad.plugin.ui;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.melsatix.ad.plugin.KsyunAdSdkProxy;
import com.melsatix.ad.plugin.R;
import com.melsatix.ad.plugin.base.BasePluginActivity;
import com.melsatix.ad.plugin.log.Logger;
import com.melsatix.ad.plugin.ui.adview.AdConfig;
import com.melsatix.ad.plugin.ui.adview.interstitial.InterstitialAdView;
import com.melsatix.ad.sdk.InterstitialAdListener;

public class InterstitialAdActivity  extends BasePluginActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interstitial_ad);
        RelativeLayout parentRl = (RelativeLayout)this.findViewById(R.id.interstitial_parent_rl);

        // The slot ID is read from the bundle passed to onCreate, under the same key
        // AdClickHandler uses when passing a slot ID.
        String adSlotId =  savedInstanceState.getString("pass_ad_slotid");

        // Width, height and countdown are left at the AdConfig defaults, so only the slot,
        // clickability and type are set here.
        AdConfig adConfig = new AdConfig.Builder()
                .setAdSlotId(adSlotId) // 广告位ID
                .setClickable(true)        // 设置广告为可点击
                .setAdType(2)                 //广告类型
                .build();
        Logger.debug("InterstitialView","start InterstitialView ac config="+adConfig.toString());
       // Read once, when the activity is created. The wrapper below forwards each callback only if
       // this listener is non-null; the close ends the hosting activity either way.
       InterstitialAdListener listener = KsyunAdSdkProxy.getInstance().getInterstitialAdListener() ;
        // 创建广告
        InterstitialAdView adView = new InterstitialAdView(this.getActivity(), adConfig, new InterstitialAdListener() {
                    @Override
                    public void onInterstitialAdClicked(String adSlot) {
                        if (listener != null) {
                            listener.onInterstitialAdClicked(adSlot);
                        }
                    }

                    @Override
                    public void onInterstitialAdShowEnd(String adSlot) {
                        if (listener != null) {
                            listener.onInterstitialAdShowEnd(adSlot);
                        }
                        finishActivity();
                    }

                    @Override
                    public void onInterstitialAdShowFailed(int errorCode, String adSlot) {
                        if (listener != null) {
                            listener.onInterstitialAdShowFailed(errorCode, adSlot);
                        }
                    }

                    @Override
                    public void onInterstitialAdShowSuccess(String adSlot) {
                        if (listener != null) {
                            listener.onInterstitialAdShowSuccess(adSlot);
                        }
                    }
                }
        );
        // showAd reports success or failure at once through the wrapper, depending on whether the
        // view found an ad for the slot while it was being built.
        adView.showAd();

    }


    public void finishActivity() {
        // Finishes the activity the ad view was attached to, which also takes the overlay down
        // with its window.
        getActivity().finish();

    }

    /**
     * These lifecycle hooks only delegate to the base class; the ad view has no work tied to them.
     */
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


}
