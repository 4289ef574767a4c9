/*
 * A full-screen dimmed overlay, attached to the activity's decor view, that shows a preloaded
 * interstitial image with a close button. The constructor builds the views and attaches them
 * hidden. initData then takes the preloaded ad for the slot from KsyunPreloadManager and loads its
 * first image with Picasso. showAd makes the overlay visible, reports success or failure to the
 * listener, and pushes an exposure statistic. Image taps go to HandleClickEvent with touch
 * coordinates captured by a touch listener. mAd, which stays null when no ad was preloaded,
 * decides which statistics are pushed.
 */
package com.melsatix.ad.plugin.ui.adviews.interstitialad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatix.ad.plugin.ad.AdSlotManager;
import com.melsatix.ad.plugin.bean.protocol.ad.Ad;
import com.melsatix.ad.plugin.bean.protocol.ad.AdInfo;
import com.melsatix.ad.plugin.bean.protocol.ad.AdSlot;
import com.melsatix.ad.plugin.bean.protocol.ad.ClickInfo;
import com.melsatix.ad.plugin.bean.protocol.ad.MaterialMeta;
import com.melsatix.ad.plugin.log.KsyLog;
import com.melsatix.ad.plugin.statis.StatisClient;
import com.melsatix.ad.plugin.ui.HandleClickEvent;
import com.melsatix.ad.plugin.ui.adviews.AdConfig;
import com.melsatix.ad.plugin.ui.rewardvideo.KsyunPreloadManager;
import com.melsatix.ad.plugin.util.GsonUtil;
import com.melsatix.ad.plugin.util.ScreenSizeUtil;
import com.melsatix.ad.sdk.InterstitialAd;
import com.melsatix.ad.sdk.InterstitialAdListener;
import com.ksy.picasso.Picasso;

import java.util.List;

public final class InterstitialAdView extends RelativeLayout implements InterstitialAd {
    private Activity mActivity;
    private Context mContext;
    private InterstitialAdListener mInterstitialAdListener;
    private TextView mCloseTv;
    private RelativeLayout mContentRl;
    private ImageView mContentIv;
    private WebView mContentWbv;
    private AdConfig mAdConfig;
    private AdInfo mAdInfo;
    private Ad mAd;

    private String mAdSlotId;

    /**
     * Only reached through this(activity) in the public constructor.
     */
    private InterstitialAdView(Context context) {
        super(context);
    }

    /**
     * initView must run before initData, because initData loads the image into mContentIv.
     * mContext is the application context, while mActivity supplies resources, the decor view and
     * click handling.
     */
    public InterstitialAdView(Activity activity,AdConfig config,InterstitialAdListener listener) {
        this(activity);
        KsyLog.d("InterstitialView", "activity=" + activity.toString());
        mActivity = activity;
        mContext = activity.getApplicationContext();
        mAdConfig = config;
        mInterstitialAdListener = listener;
        initView();
        initData();
    }

    private void initView() {
        KsyLog.d("InterstitialView", " InterstitialView begin init");
        // The overlay starts as a translucent black layer that stays GONE until showAd.
        setBackgroundColor(Color.parseColor("#66000000"));
        setVisibility(GONE);
        // The empty listener makes the overlay clickable, so it consumes taps that would otherwise
        // reach the activity's views beneath.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mContentRl = new RelativeLayout(mContext);
        // The content box is 300x250 dp, centered.
        RelativeLayout.LayoutParams rl_param = new RelativeLayout.LayoutParams(ScreenSizeUtil.dip2px(mContext,300), ScreenSizeUtil.dip2px(mContext,250));
        rl_param.addRule(CENTER_IN_PARENT);
        addView(mContentRl,rl_param);
        KsyLog.d("InterstitialView", " InterstitialView add contentRl");
        mContentIv = new ImageView(mContext);
        mContentIv.setScaleType(ImageView.ScaleType.FIT_XY);
        // The placeholder drawable is looked up by name in the host package. It stays in view when
        // the ad has no image.
        mContentIv.setImageResource(mActivity.getResources().getIdentifier("ksc_interstitial_ad","mipmap",mActivity.getPackageName()));
        RelativeLayout.LayoutParams iv_param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContentIv.setLayoutParams(iv_param);
        mContentIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps act only when the config allows clicks. The listener is told first, and
                // click handling is skipped when no ad was preloaded.
                if(mAdConfig.isClickable()){
                    if (mInterstitialAdListener!=null){
                        mInterstitialAdListener.onInterstitialAdClicked(mAdSlotId);
                    }
                    if (mAdInfo!=null){
                        HandleClickEvent.handleClickEvent(mAdInfo, getContext().getApplicationContext(),mActivity,getClickInfo());
                    }
                }
            }
        });
        mContentIv.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stores view-local coordinates truncated to int, for example 12.7 becomes 12.
                // Returning false leaves the event unconsumed, so the click listener still fires.
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        down_x = (int) event.getX();
                        down_y = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        up_x = (int) event.getX();
                        up_y = (int) event.getY();
                        break;
                }
                return false;
            }
        });
        mContentRl.addView(mContentIv,iv_param);
        KsyLog.d("InterstitialView", " InterstitialView add iv");

        mCloseTv = new TextView(mContext);
        mCloseTv.setTextSize(16);
        mCloseTv.setText("关 闭");
        mCloseTv.setTextColor(Color.parseColor("#FFFFFF"));
        mCloseTv.setPadding(20,5,20,5);
        mCloseTv.setBackgroundColor(Color.parseColor("#66000000"));
        RelativeLayout.LayoutParams tv_param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels, unlike the dp-sized content box.
        tv_param.rightMargin = 10;
        tv_param.topMargin = 10;
        tv_param.addRule(ALIGN_PARENT_TOP);
        tv_param.addRule(ALIGN_PARENT_RIGHT);
        mCloseTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing hides the overlay, notifies the listener, then pushes the close
                // statistic, which is skipped when mAd is null.
                hideAd();
                if (mInterstitialAdListener!=null){
                    mInterstitialAdListener.onInterstitialAdShowEnd(mAdSlotId);
                }
                pushAd_CloseEvent();
            }
        });
        mContentRl.addView(mCloseTv,tv_param);
        KsyLog.d("InterstitialView", " InterstitialView add tv");

        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        KsyLog.d("InterstitialView", " param " + param);
        // The overlay is attached over the window content at construction. hideAd and onDestroy
        // only change visibility, so it stays attached.
        ViewGroup decorView = (ViewGroup) mActivity.getWindow().getDecorView();
        KsyLog.d("InterstitialView", " decorView " + decorView);
        decorView.addView(this, param);
        KsyLog.d("InterstitialView", " InterstitialView add to decorView");
        this.bringToFront();
        KsyLog.d("InterstitialView", " InterstitialView bringToFront");
    }

    private int down_x = 0;
    private int down_y = 0;
    private int up_x = 0;
    private int up_y = 0;
    /**
     * Snapshots the last recorded down and up points. Before any touch, all four are 0.
     */
    private ClickInfo getClickInfo() {
        return new ClickInfo(down_x,down_y,up_x,up_y,0);
    }

    /**
     * The slot id comes from the config. If nothing is preloaded for it, mAd stays null and showAd
     * later reports failure.
     */
    private void initData() {
        mAdSlotId = mAdConfig.getAdSlotId();
        KsyLog.d("InterstitialView", "广告位Id="+mAdSlotId);
        mAdInfo = KsyunPreloadManager.getInstance(mContext).getShowAdResult(mAdSlotId);
        AdSlotManager.getInstance().getAdSlotBeanFromInfoList(mAdSlotId);

        if (mAdInfo!=null){
            mAd  =  GsonUtil.json2Bean(mAdInfo.getAdJson(),Ad.class);
            // A non-empty meta group and a non-null imageSrc are required here. Otherwise the
            // exception escapes the constructor.
            MaterialMeta materialMeta = (MaterialMeta) mAd.getMeta_group().get(0);
            List<String> imgs = materialMeta.imageSrc;
            if (imgs.size()>0){
                KsyLog.d("InterstitialView", "imageSrc.0 = "+imgs.get(0));
                // The ad is registered with StatisClient only when it has at least one image.
                StatisClient.getInstance().setCurrentAd(mAd,2);
                Picasso.with(mContext).load(imgs.get(0)).into(mContentIv);

            }else{
                KsyLog.d("InterstitialView", "imageSrc.size == 0");
            }

            KsyLog.d("InterstitialView", mAdInfo.toString());
        }else{
            KsyLog.d("InterstitialView", "SDK广告位 = "+mAdSlotId+"，没有对应广告存在，展示失败");
        }
    }

    private void pushAd_Exposure(){
        // Called from showAd only when mAd is set.
        StatisClient.getInstance().pushAdEvent(3,0);
    }


    private void loadNextAd(AdSlot adSlot) {
        if (adSlot!=null){
            KsyLog.d("InterstitialView", adSlot.toString());
            KsyunPreloadManager.getInstance(mContext).loadNextAdSlot(adSlot);
        }else {
            KsyLog.d("InterstitialView", "adSlot == null ");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only pushes the close statistic and leaves visibility unchanged; the key then goes
        // to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            pushAd_CloseEvent();
        }

        return super.onKeyDown(keyCode, event);
    }

    private void pushAd_CloseEvent() {
        // Nothing is pushed when no ad was parsed.
        if (mAd!=null)
            StatisClient.getInstance().pushAdEvent(2,0);
    }

    @Override
    public void showAd() {
        // The overlay becomes visible even without an ad. With a listener and no ad, the listener
        // gets -1 and the method returns before the exposure event. With an ad, the slot is marked
        // shown only when a listener exists. Without a listener, exposure is still pushed if mAd
        // is set.
        setVisibility(VISIBLE);
        if (mInterstitialAdListener!=null){
            if (mAd!=null){
                mInterstitialAdListener.onInterstitialAdShowSuccess(mAdSlotId);
                KsyunPreloadManager.getInstance(mActivity).chanageIsShowStatus(mAdSlotId);
            }else {
                mInterstitialAdListener.onInterstitialAdShowFailed(-1,mAdSlotId);
                return;
            }
        }
        if (mAd!=null){
            pushAd_Exposure();
        }
    }

    @Override
    public void hideAd() {
        setVisibility(GONE);
    }

    @Override
    public boolean isAdShowing() {
        // Reflects visibility only, so this is true after showAd even when no ad was loaded.
        return getVisibility() == VISIBLE;
    }

    public void onDestroy(){
        // Hides like hideAd but skips the listener and statistics.
        setVisibility(GONE);
    }
}
