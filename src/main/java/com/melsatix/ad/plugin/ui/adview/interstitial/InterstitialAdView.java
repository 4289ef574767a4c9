/*
 * Draws an interstitial ad as a full-window overlay and reports its clicks, shows and closes. The
 * public constructor stores the activity, builds the views and adds itself, hidden, to the
 * activity's decor view. loadAd then takes the stored AdInfo for the slot and loads its first
 * image into the image view. showAd makes the overlay visible and reports success or failure. An
 * image click is passed to AdClickHandler with the touch positions recorded by the touch listener,
 * and the close button and back key report a close.
 */
package com.melsatix.ad.plugin.ui.adview.interstitial;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatix.ad.plugin.ad.AdSlotManager;
import com.melsatix.ad.plugin.bean.protocol.ad.Ad;
import com.melsatix.ad.plugin.bean.protocol.ad.AdInfo;
import com.melsatix.ad.plugin.bean.protocol.ad.ClickInfo;
import com.melsatix.ad.plugin.bean.protocol.ad.MaterialMeta;
import com.melsatix.ad.plugin.utils.JsonUtils;
import com.melsatix.ad.plugin.utils.ScreenUtils;
import com.melsatix.ad.plugin.log.Logger;
import com.melsatix.ad.plugin.statis.StatisReporter;
import com.melsatix.ad.plugin.ui.AdClickHandler;
import com.melsatix.ad.plugin.ui.adview.AdConfig;
import com.melsatix.ad.plugin.ui.rewardvideo.AdInfoStore;
import com.melsatix.ad.sdk.InterstitialAd;
import com.melsatix.ad.sdk.InterstitialAdListener;
import com.squareup.picasso.Picasso;

import java.util.List;

public final class InterstitialAdView extends RelativeLayout implements InterstitialAd {
    private Context context;

    private ImageView adImageView;

    private RelativeLayout contentLayout;

    private TextView closeButton;

    private AdConfig config;
    private Activity activity;
    private InterstitialAdListener listener;

    /**
     * Pixel positions of the last press and release on the image, relative to the image view; they
     * stay 0 until a touch arrives and are packed into ClickInfo on click.
     */
    private int downX = 0;
    private int downY = 0;
    private int upX = 0;
    private int upY = 0;

    private String adSlotId;
    private AdInfo adInfo;
    private Ad ad;

    public InterstitialAdView(Activity activity, AdConfig adConfig,
                              InterstitialAdListener listener) {
        // Delegates to the private View constructor with the activity as the view's context;
        // activity must be assigned before initViews, which reads its resources and window.
        this(activity);
        Logger.debug("InterstitialView", "activity=" + activity.toString());

        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.config = adConfig;
        this.listener = listener;

        // initViews must run before loadAd, because loadAd loads the image into the adImageView
        // that initViews creates.
        initViews();
        loadAd();
    }


    private InterstitialAdView(Context context) {
        super(context);
    }

    private void initViews() {
        Logger.debug("InterstitialView", " InterstitialView begin init");
        // 自身初始化
        this.setBackgroundColor(Color.parseColor("#66000000"));
        // The overlay stays hidden until showAd makes it visible.
        this.setVisibility(View.GONE);
        // 消费点击事件，避免传递到下层视图
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        contentLayout = new RelativeLayout(context);
        // The ad box is fixed at 300 by 250 dp, converted to pixels, and centred in the overlay.
        LayoutParams rlParams = new LayoutParams(ScreenUtils.dp2px(context, 300.0F), ScreenUtils.dp2px(context, 250.0F));
        rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        this.addView(contentLayout, rlParams);
        Logger.debug("InterstitialView", " InterstitialView add contentRl");
        adImageView = new ImageView(context);
        adImageView.setScaleType(ImageView.ScaleType.FIT_XY);

        // The placeholder image is looked up by name in the host activity's package and is shown
        // until loadAd's network image replaces it.
        int bgResId = activity.getResources().getIdentifier("ksc_interstitial_ad", "mipmap", activity.getPackageName());
        adImageView.setImageResource(bgResId);

        RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        adImageView.setLayoutParams(ivParams);
        adImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // When clickable, the listener hears of the click first; the click itself is
                // handled only if an AdInfo was found for the slot.
                if (config.isClickable()) {
                    if (listener != null) {
                        listener.onInterstitialAdClicked(adSlotId);
                    }
                    if (adInfo != null) {
                        AdClickHandler.handleClickEvent(adInfo, getContext().getApplicationContext(), activity, getClickInfo());
                    }
                }
            }
        });

        // Returning false leaves the touch unconsumed so the click listener still fires, and the
        // press and release positions recorded here become that click's ClickInfo.
        adImageView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = (int) event.getX();
                        downY = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        upX = (int) event.getX();
                        upY = (int) event.getY();
                        break;
                }
                return false;
            }
        });
        contentLayout.addView(adImageView, ivParams);
        Logger.debug("InterstitialView", " InterstitialView add iv");
        closeButton = new TextView(context);
        closeButton.setTextSize(16);
        closeButton.setText("关 闭");
        closeButton.setTextColor(Color.WHITE);
        // Padding and the margins below are raw pixels, not dp.
        closeButton.setPadding(20, 5, 20, 5);
        closeButton.setBackgroundColor(Color.parseColor("#66000000"));
        RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvParams.rightMargin = 10;
        tvParams.topMargin = 10;

        tvParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        tvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay is hidden before the listener is told; in InterstitialAdActivity
                // that callback then finishes the activity.
                hideAd();
                if (listener != null) {
                    listener.onInterstitialAdShowEnd(adSlotId);
                }
                reportAdClose();
            }
        });

        contentLayout.addView(closeButton, tvParams);
        Logger.debug("InterstitialView", " InterstitialView add tv");

        //添加到Activity的DecorView上
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Logger.debug("InterstitialView", " param " + layoutParams);
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        Logger.debug("InterstitialView", " decorView " + root);
        // Adding itself to the decor view makes the overlay cover the whole window, including
        // content set with setContentView, and bringToFront keeps it above views added earlier.
        root.addView(this, layoutParams);
        Logger.debug("InterstitialView", " InterstitialView add to decorView");
        this.bringToFront();
        Logger.debug("InterstitialView", " InterstitialView bringToFront");
    }

    //筛选出一条广告数据
    private void loadAd() {
        adSlotId = config.getAdSlotId();
        Logger.debug("InterstitialView", "广告位Id=" + adSlotId);
        // A null result from the store leaves ad null, and showAd then reports a failure.
        adInfo = AdInfoStore.getInstance(context).getAdInfo(adSlotId);
        AdSlotManager.getInstance().getAdSlotBeanFromInfoList(adSlotId);
        if (adInfo != null) {
            ad = JsonUtils.fromJson(adInfo.getAdJson(), Ad.class);
            // Only the first material entry is used, and its first image URL is loaded
            // asynchronously by Picasso into the image view.
            MaterialMeta materialMeta = ad.getMeta_group().get(0);
            List<String> imgs = materialMeta.imageSrc;
            if (imgs.size() > 0) {
                Logger.debug("InterstitialView", "imageSrc.0 = " + imgs.get(0));
                // The ad report is sent only when an image exists to load.
                StatisReporter.getInstance().reportAd(ad, 2);
                Picasso.with(context).load(imgs.get(0)).into(adImageView);
            } else {
                Logger.debug("InterstitialView", "imageSrc.size == 0");
            }
            Logger.debug("InterstitialView", adInfo.toString());
        } else {
            Logger.debug("InterstitialView", "SDK广告位 = " + adSlotId + "，没有对应广告存在，展示失败");
        }
    }

    private void reportAdShow() {

        StatisReporter.getInstance().reportEvent(3, 0);


    }

    private ClickInfo getClickInfo() {
        // Built at click time, so it carries the positions of the touch that produced the click.
        ClickInfo clickInfo = new ClickInfo(downX, downY, upX, upY, 0);
        return clickInfo;
    }

    private void reportAdClose() {
        // A close is reported only when an ad was parsed, so a failed show does not add a close
        // report.
        if (ad != null) {
            StatisReporter.getInstance().reportEvent(2, 0);
        }
    }

    public void showAd() {
        setVisibility(View.VISIBLE);
        // The outcome reaches the listener only if one was given, and markShown sits inside that
        // check, so with no listener a successful show is not marked in the store.
        if (listener != null) {
            if (ad == null) {
                // -1 is the error code passed when no ad was found for the slot.
                listener.onInterstitialAdShowFailed(-1, adSlotId);
            } else {
                listener.onInterstitialAdShowSuccess(adSlotId);
                AdInfoStore.getInstance(activity).markShown(adSlotId);
            }
        }
        // The show event is reported whether or not a listener exists, but only when an ad was
        // parsed.
        if (ad != null) {
            reportAdShow();
        }


    }

    public void hideAd() {
        setVisibility(View.GONE);
    }

    public boolean isAdShowing() {
        return this.getVisibility() == VISIBLE;
    }


    /**
     * This only hides the overlay; the view stays attached to the decor view.
     */
    public void onDestroy() {
        this.setVisibility(View.GONE);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back reports a close without hiding the view or notifying the listener, and the
                // key then goes on to the default handling.
                reportAdClose();
                break;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
