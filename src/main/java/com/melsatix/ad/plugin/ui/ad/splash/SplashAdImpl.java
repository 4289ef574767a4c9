/*
 * Shows a full-screen splash ad for one ad slot and runs its skip countdown. The constructor
 * attaches the view to the parent, looks up the stored AdInfo for the slot, parses its JSON into
 * an Ad, starts loading the next ad for the slot and loads the first image into the content view.
 * showAd() makes the view visible and schedules a java.util.Timer whose background task posts a
 * message that MyHandler turns into handleCountDown() on the handler's thread. The splash ends
 * through the skip button, certain clicks or the count reaching zero; each path cancels the timer
 * and calls onSplashAdShowEnd, and onDestroy() clears queued ticks and the task.
 */
package com.melsatix.ad.plugin.ui.ad.splash;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatix.ad.plugin.ad.AdSlotManager;
import com.melsatix.ad.plugin.bean.protocol.ad.Ad;
import com.melsatix.ad.plugin.bean.protocol.ad.AdInfo;
import com.melsatix.ad.plugin.bean.protocol.ad.AdSlot;
import com.melsatix.ad.plugin.bean.protocol.ad.ClickInfo;
import com.melsatix.ad.plugin.bean.protocol.ad.MaterialMeta;
import com.melsatix.ad.plugin.log.Logger;
import com.melsatix.ad.plugin.statis.StatisReporter;
import com.melsatix.ad.plugin.ui.AdClickHandler;
import com.melsatix.ad.plugin.ui.adview.AdConfig;
import com.melsatix.ad.plugin.ui.rewardvideo.AdInfoStore;
import com.melsatix.ad.plugin.utils.JsonUtils;
import com.melsatix.ad.plugin.utils.ScreenUtils;
import com.melsatix.ad.sdk.SplashAd;
import com.melsatix.ad.sdk.SplashAdListener;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Full-screen splash ad view that adds itself to the given parent on construction, stays invisible
 * until showAd(), and ends via skip, click or countdown.
 */
public final class SplashAdImpl extends RelativeLayout implements ISplashView, SplashAd {
    private static final String TAG = "SplashView";
    /**
     * Read by the timer-driven countdown and by event reporting; set from AdConfig in the
     * constructor, so 5 applies only before that.
     */
    private volatile int mCountDown = 5;
    private TextView mSkipTv;
    private Activity mActivity;
    private Context mContext;
    private ImageView mContentIv;
    private ViewGroup mParentViewGroup;
    private String mAdSlotId;
    private AdInfo mAdInfo;
    private SplashAdListener mSplashAdListener;
    private Ad mAd;
    private AdConfig mAdConfig;
    /**
     * Touch coordinates in pixels relative to mContentIv, rewritten on every down and up and read
     * when a click is handed on; they stay 0 until the first touch.
     */
    private int down_x = 0;
    private int down_y = 0;
    private int up_x = 0;
    private int up_y = 0;
    /**
     * Time of the last accepted content click in ms; starting at 0 lets the first click pass
     * because currentTime minus 0 is far above 2000.
     */
    private long lastClickTime = 0;
    /**
     * Kept apart from lastClickTime, so a recent content click does not block a skip tap and the
     * other way round.
     */
    private long lastClickTimeForSkip = 0;

    /**
     * Created in initCountDownTimer(), so it is null until showAd(); onDestroy() checks for that.
     */
    private MyHandler mHandler;
    /**
     * Message code for a countdown tick; MyHandler ignores any other what value.
     */
    private static final int WHAT = 100;
    /**
     * Null until showAd(), so cancelTimer() does nothing before then.
     */
    private Timer mTimer;
    /**
     * This one task instance is scheduled in showAd(), and a java.util.Timer rejects a task that
     * was already scheduled or cancelled, so showAd() works once per view.
     */
    private TimerTask myTask = new TimerTask() {
        @Override
        public void run() {
            // Runs on the Timer's background thread, so it only posts a message; the view update
            // happens in MyHandler on the handler's Looper.
            Message message = new Message();
            message.what = WHAT;
            mHandler.sendMessage(message);
        }
    };

    /**
     * Only runs the RelativeLayout constructor for the public constructor; every field keeps its
     * default here.
     */
    private SplashAdImpl(Context context) {
        super(context);
    }

    /**
     * Adds this view to parentView during construction and loads the ad data synchronously from
     * AdInfoStore, so parentView must accept a child at this point.
     */
    public SplashAdImpl(Activity activity, ViewGroup parentView, AdConfig adConfig, SplashAdListener splashAdListener) {
        // The view itself is built on the application context; the activity is kept separately for
        // resources and click handling.
        this(activity.getApplicationContext());
        this.mActivity = activity;
        this.mContext = activity.getApplicationContext();
        this.mParentViewGroup = parentView;
        this.mAdConfig = adConfig;
        this.mAdSlotId = adConfig.getAdSlotId();
        this.mSplashAdListener = splashAdListener;
        // Read before initView(), so the skip text first shows the configured value instead of the
        // default 5.
        this.mCountDown = mAdConfig.getCountDown();
        // initView() must run first because initSplashAdData() loads the ad image into mContentIv.
        initView();
        initSplashAdData();
    }

    /**
     * The handler is created here on the calling thread's Looper, so call this from the UI thread;
     * countdown ticks and text updates run there.
     */
    public void showAd() {
        setVisibility(VISIBLE);
        // The timer is scheduled before the listener and ad checks, and both failure branches
        // below cancel it again.
        initCountDownTimer();

        if (mSplashAdListener != null) {
            if (mAd != null) {
                // Success goes to the listener first, then the ad is marked shown in AdInfoStore
                // under the ad's own adslot_id rather than mAdSlotId.
                mSplashAdListener.onSplashAdShowSuccess(mAdSlotId);
                AdInfoStore.getInstance(mActivity).markShown(mAd.adslot_id);
                if (mAd != null) {
                    Logger.debug(TAG, "AD_EXPOSURE_GENERAL");
                    StatisReporter.getInstance().reportEvent(3, 0);
                }
            } else {
                // Without an ad, no countdown runs and the failure is reported with code -1.
                cancelTimer();
                Logger.debug(TAG, "showAd() null == mAd");
                mSplashAdListener.onSplashAdShowFailed(-1, mAdSlotId);
            }
        } else {
            // With no listener the view still becomes visible, but its timer is cancelled and no
            // callback is made.
            cancelTimer();
            Logger.debug(TAG, "showAd() null == mSplashAdListener");
        }
    }

    public void hideAd() {
        // Only hides the view; the timer keeps running and the view stays attached to its parent.
        setVisibility(GONE);
    }

    private void initView() {
        initContentImageView();
        initSkipTextView();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Added invisible so nothing shows until showAd().
        setVisibility(INVISIBLE);
        // Attached as a MATCH_PARENT child before any ad data is loaded, so the image and skip
        // text already exist when it joins the parent.
        mParentViewGroup.addView(this, params);
    }

    private void initContentImageView() {
        mContentIv = new ImageView(mContext);
        mContentIv.setScaleType(ImageView.ScaleType.FIT_XY);

        // The launcher icon is a placeholder until the ad image loads.
        int logoId = mActivity.getResources().getIdentifier("ic_launcher", "mipmap", mActivity.getPackageName());
        mContentIv.setImageResource(logoId);

        RelativeLayout.LayoutParams imgParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imgParams.addRule(CENTER_IN_PARENT);
        mContentIv.setLayoutParams(imgParams);

        mContentIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 2000 ms of the last accepted one are dropped before any other check,
                // so a quick double tap hands on one click.
                if (filterQuicklyClick()) {
                    Logger.debug(TAG, "too quickly to click");
                    return;
                }

                // When the config disallows clicks the tap is ignored, though filterQuicklyClick()
                // has already moved the throttle time forward.
                if (mAdConfig.isClickable()) {
                    if (mSplashAdListener != null) {
                        // The listener hears of the click even when no AdInfo is loaded; in that
                        // case nothing else happens.
                        mSplashAdListener.onSplashAdClicked(mAdSlotId);
                    }

                    if (mAdInfo != null) {
                        if (mAd != null) {
                            // Assumes meta_group holds at least one entry.
                            MaterialMeta materialMeta = mAd.getMeta_group().get(0);
                            // Interaction types 3 (with an HTML snippet), 1 and 4 end the splash
                            // before the click is handed on.
                            if (materialMeta.interaction_type == 3 && !TextUtils.isEmpty(mAd.html_snippet)) {
                                doCloseSplash();
                            }
                            if (materialMeta.interaction_type == 1 || materialMeta.interaction_type == 4) {
                                doCloseSplash();
                            }
                        }
                        Logger.debug(TAG, "AD_CLICK");
                        // The click is handed on after any close, with the touch points from the
                        // touch listener; for other interaction types, or when mAd is null, the
                        // splash keeps running and the countdown goes on.
                        AdClickHandler.handleClickEvent(mAdInfo, getContext().getApplicationContext(), mActivity, getClickInfo());
                    }
                } else {
                    return;
                }
            }
        });

        // Returns false so the click listener still fires; the recorded down/up points, relative
        // to this image, feed getClickInfo().
        mContentIv.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        down_x = (int) event.getX();
                        down_y = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        up_x = (int) event.getX();
                        up_y = (int) event.getY();
                        break;
                    default:
                        break;
                }

                return false;
            }
        });

        addView(mContentIv);
    }

    /**
     * 展示关闭 的开屏广告
     */
    private void doCloseSplash() {
        // The close event is reported only when an ad was parsed, and the end callback only when a
        // listener is set.
        cancelTimer();
        pushAd_CloseEvent();
        if (mSplashAdListener != null) {
            mSplashAdListener.onSplashAdShowEnd(mAdSlotId);
        }
    }

    private ClickInfo getClickInfo() {
        // The fifth ClickInfo argument is always 0 here.
        ClickInfo clickInfo = new ClickInfo(down_x, down_y, up_x, up_y, 0);
        return clickInfo;
    }

    private void initSkipTextView() {
        mSkipTv = new TextView(mContext);
        // setTextSize(float) takes scaled pixels and setPadding takes raw pixels, while the corner
        // radius below is converted from dp.
        mSkipTv.setTextSize(10);
        mSkipTv.setTextColor(Color.WHITE);
        mSkipTv.setPadding(30, 10, 30, 10);
        setShapeSolide(mSkipTv);

        int margin = 30;
        RelativeLayout.LayoutParams tvParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvParams.rightMargin = margin;
        tvParams.topMargin = margin;
        tvParams.addRule(ALIGN_PARENT_TOP);
        tvParams.addRule(ALIGN_PARENT_RIGHT);

        // Shows the configured count at once; handleCountDown() rewrites this text on every tick.
        setSkipTvText(mCountDown);

        mSkipTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterQuicklySkip()) {
                    Logger.debug(TAG, "too quickly to click skip");
                    return;
                }
                // The timer is cancelled even without a listener, so a skip always stops the
                // countdown; the skip event and end callback depend on the listener.
                cancelTimer();
                if (mSplashAdListener != null) {
                    pushAd_SkipEvent();
                    mSplashAdListener.onSplashAdShowEnd(mAdSlotId);
                }
            }
        });

        // Added after the image, so it draws on top of it in this RelativeLayout.
        addView(mSkipTv, tvParams);
    }

    private void pushAd_SkipEvent() {
        if (mAd != null) {
            Logger.debug(TAG, "AD_SKIP 点击跳过, mCountDown = " + mCountDown);
            // Reports the seconds left when skipping, for example 3 after two ticks of a 5-second
            // countdown.
            StatisReporter.getInstance().reportEvent(4, mCountDown);
        }
    }

    /**
     * 设置圆形纯色
     */
    private void setShapeSolide(TextView view) {
        GradientDrawable gd = new GradientDrawable();
        // Half-transparent black fill with corners of 16dp converted to pixels.
        int fillColor = 0x7F000000;
        gd.setColor(fillColor);
        int radius = 16;
        gd.setCornerRadius(ScreenUtils.dp2px(mContext, radius));
        view.setBackgroundDrawable(gd);
    }

    /**
     * 根据广告位id获取数据
     */
    private void initSplashAdData() {
        // The same slot id as mAdSlotId, read again from the config for both the lookup and the
        // next-ad load.
        String adspaceid = mAdConfig.getAdSlotId();
        Logger.debug(TAG, "广告位Id=" + adspaceid);

        // Null means no ad is stored for the slot, and showAd() will then report failure.
        this.mAdInfo = AdInfoStore.getInstance(mContext).getAdInfo(adspaceid);

        // The next ad is requested whether or not a stored ad was found; a null slot from
        // AdSlotManager only logs.
        loadNextAd(AdSlotManager.getInstance().getAdSlotBeanFromInfoList(adspaceid, 4));

        if (this.mAdInfo != null) {
            Logger.debug(TAG, this.mAdInfo.toString());
            // If parsing yields null, mAd stays null even though mAdInfo exists, so showAd()
            // reports failure and clicks are handed on without closing.
            this.mAd = JsonUtils.fromJson(this.mAdInfo.getAdJson(), Ad.class);
            if (mAd != null) {
                StatisReporter.getInstance().reportAd(mAd, 4);
                // Assumes meta_group is non-empty; an empty imageSrc keeps the placeholder.
                List<String> imageSrc = mAd.getMeta_group().get(0).imageSrc;
                if (imageSrc.size() > 0) {
                    // The load runs asynchronously, so the launcher placeholder stays until the
                    // image arrives.
                    Picasso.with(mContext).load(imageSrc.get(0))
                            .into(mContentIv);
                } else {
                    Logger.debug(TAG, "imageSrc.size == 0");
                }
            }
        } else {
            Logger.debug(TAG, "SDK广告位 = " + adspaceid + "，没有对应广告存在，展示失败");
        }
    }

    /**
     * Returns true if the click event is filtered filter一次2秒钟
     */
    private boolean filterQuicklyClick() {
        boolean flag;
        long currentTime = System.currentTimeMillis();
        // The window uses wall-clock time and a strict greater-than, so a tap exactly 2000 ms
        // after the last accepted one is still dropped.
        if (currentTime - lastClickTime > 2000) {
            lastClickTime = currentTime;
            flag = false;
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Returns true if the click event is filtered
     */
    private boolean filterQuicklySkip() {
        boolean flag;
        long currentTime = System.currentTimeMillis();
        // Only accepted taps move the timestamp: taps at t, t+1500 and t+2500 ms give accept,
        // drop, accept, since t+2500 minus t is 2500.
        if (currentTime - lastClickTimeForSkip > 2000) {
            lastClickTimeForSkip = currentTime;
            flag = false;
        } else {
            flag = true;
        }
        return flag;
    }

    private void loadNextAd(AdSlot adSlotBean) {
        if (adSlotBean == null) {
            Logger.debug(TAG, "adSlot == null ");
            return;
        }
        Logger.debug(TAG, adSlotBean.toString());
        // AdInfoStore does the loading; this view neither waits for nor uses the result.
        AdInfoStore.getInstance(mContext).loadAd(adSlotBean);
    }

    private void setSkipTvText(int count) {
        // Negative counts show as 0.
        count = count < 0 ? 0 : count;
        StringBuilder sb = new StringBuilder();
        sb.append(count);
        sb.append("s | 跳过");

        Spannable span = new SpannableString(sb.toString());
        // Colours the first two characters red: for 5 that is "5s", while for 12 only "12".
        span.setSpan(
                new ForegroundColorSpan(Color.RED), 0,
                2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSkipTv.setText(span);
    }

    private void initCountDownTimer() {
        // Created before scheduling because the task posts to mHandler; the first tick comes after
        // 1000 ms, then one every 1000 ms.
        mHandler = new MyHandler(mActivity, this);

        mTimer = new Timer();
        // schedule(task, delay, period) uses fixed delay, so each tick is timed from the actual
        // run of the one before.
        mTimer.schedule(myTask, 1000, 1000);
    }

    private void cancelTimer() {
        if (mTimer != null) {
            // Cancelling stops future runs, but a tick already posted to the handler is still
            // delivered; mTimer is kept and only onDestroy() clears the queue and nulls it.
            mTimer.cancel();
        }
    }

    @Override
    public void handleCountDown() {
        // Decrements before display, so a countdown of 5 shows 4, 3, 2, 1, 0 and ends on the fifth
        // tick, 5 s after showAd(); a value of 1 or less ends on the first tick.
        mCountDown--;
        setSkipTvText(mCountDown);

        if (mCountDown <= 0) {
            // The same end steps as doCloseSplash(), except that the close event here is reported
            // only when a listener is set.
            cancelTimer();
            if (mSplashAdListener != null) {
                pushAd_CloseEvent();
                mSplashAdListener.onSplashAdShowEnd(mAdSlotId);
            }
        }
    }

    private void pushAd_CloseEvent() {
        if (mAd != null) {
            // The close event always reports 0, whatever count remains.
            Logger.debug(TAG, "AD_CLOSE, mCountDown = " + mCountDown);
            StatisReporter.getInstance().reportEvent(2, 0);
        }
    }

    /**
     * Static, so it does not hold the outer class implicitly; ticks are dropped once the activity
     * has been collected.
     */
    private static class MyHandler extends Handler {

        // 持有弱引用Activity,GC回收时会被回收掉.
        WeakReference<Activity> mWeakReference;

        /**
         * Held strongly, so queued messages keep the splash view reachable; only the activity is
         * weakly held.
         */
        private ISplashView mSplashView;

        /**
         * The handler is built with Handler's no-argument constructor, which binds it to the
         * Looper of the thread running initCountDownTimer().
         */
        private MyHandler(Activity activity, ISplashView view) {
            mWeakReference = new WeakReference<>(activity);
            mSplashView = view;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mWeakReference.get() == null || msg == null) {
                return;
            }
            switch (msg.what) {
                case WHAT:
                    mSplashView.handleCountDown();
                    break;
            }
        }
    }

    /**
     * Removing pending messages keeps a queued tick from updating the view after destroy; myTask
     * is nulled, so this view cannot be shown again.
     */
    public void onDestroy() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        // Leaves the view attached to its parent and calls no listener method.
        if (myTask != null) {
            myTask.cancel();
            myTask = null;
        }
    }
}
