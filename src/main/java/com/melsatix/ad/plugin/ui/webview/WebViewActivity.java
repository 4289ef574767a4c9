/*
 * A plugin activity that shows an ad's landing page. onCreate reads a title, a slot id and an ad
 * JSON from its Bundle, takes fields from the first material entry, then builds the WebView
 * through BaseWebViewManager and loads the ad's html_snippet. A touch listener records the latest
 * press and release points. When the page starts a download, the download listener packs those
 * points into a ClickInfo and passes them to AdClickHandler.startDownload. Pause, resume and
 * destroy are forwarded to the manager. Network-change events arrive through EventBus and are
 * shown as toasts. The back key walks the WebView history before closing.
 */
package com.melsatix.ad.plugin.ui.webview;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatix.ad.plugin.KsyunAdSdkProxy;
import com.melsatix.ad.plugin.R;
import com.melsatix.ad.plugin.base.BasePluginActivity;
import com.melsatix.ad.plugin.bean.business.WebViewLoadInfo;
import com.melsatix.ad.plugin.bean.protocol.ad.Ad;
import com.melsatix.ad.plugin.bean.protocol.ad.ClickInfo;
import com.melsatix.ad.plugin.bean.protocol.ad.MaterialMeta;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.melsatix.ad.plugin.eventbus.event.NetChangeEvent;
import com.melsatix.ad.plugin.utils.JsonUtils;
import com.melsatix.ad.plugin.log.Logger;
import com.melsatix.ad.plugin.statis.StatisManager;
import com.melsatix.ad.plugin.ui.AdClickHandler;

import java.util.List;

/**
 * 内嵌WebView，用于处理跳转广告营销功能
 */

public class WebViewActivity extends BasePluginActivity implements View.OnClickListener {

    public static final String TAG = "WebViewActivity";
    private ProgressBar mProgressBar;//加载速度栏
    private WebView mBridgeWebView;//JSBridgeWebView
    private RelativeLayout mContainerLayout;//装载webView的容器
    private TextView mTitleTv;
    /**
     * Stays empty if the ad JSON is missing or has no material entry. loadUrl then only logs an
     * error, unless an SDK-configured address is set.
     */
    private String mWebViewUrl = ""; //WebView加载的url地址
    /**
     * Becomes null if the bundle lacks the key. TextUtils.isEmpty treats null and empty alike, so
     * both hide the toolbar title.
     */
    private String mTitle = ""; //WebView加载的网页标题

    /*广告数据中的一些信息*/
    private String mAdSlotId;
    private String mApkPackageName;
    private String mApkUrl;
    private String mApkName;
    /**
     * Both stay 0 when parsing fails or finds no material. mInteractionType is passed into
     * WebViewLoadInfo.
     */
    private int mCreativeType;
    private int mInteractionType;

    // webview管理类
    private WebViewManager mWebViewManager;

    //手指按下 起来的点
    private int down_x = 0;
    private int down_y = 0;
    private int up_x = 0;
    private int up_y = 0;

    /**
     * 销毁WebView并关闭Activity
     */
    private void finishActivity() {
        mWebViewManager.destroy();
        getActivity().finish();
    }


    /**
     * 初始化toolBar
     */
    private void initToolbar() {
        ImageButton mBackImageButton;
        mBackImageButton = (ImageButton) findViewById(R.id.ib_back_btn);
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        // With no bundle title, the title view starts hidden. setTitleListener shows it if the
        // page reports a non-empty title.
        if (!TextUtils.isEmpty(mTitle)) {
            mTitleTv.setText(mTitle);
        } else {
            mTitleTv.setVisibility(View.GONE);
        }
        mBackImageButton.setOnClickListener(this);
    }

    /**
     * 初始化控件
     */
    private void initView() {

        // Must come before every findViewById here and in initToolbar.
        setContentView(R.layout.ksyun_common_jsbridge_webview);
        initToolbar();
        mContainerLayout = (RelativeLayout) findViewById(R.id.pull_layout);
        mProgressBar = (ProgressBar) findViewById(R.id.web_progressbar);
        mWebViewManager = new BaseWebViewManager();
        // Runs after receiveBundle, so the interaction type and click url come from the parsed ad,
        // or are 0 and null if parsing failed.
        mWebViewManager.initWebView(getActivity(), mContainerLayout, new WebViewLoadInfo(mInteractionType, mApkUrl));
        // An html_snippet that does not start with http is shown as inline HTML through loadData.
        mWebViewManager.loadUrl(mWebViewUrl);
        mBridgeWebView = mWebViewManager.getWebView();
        //设置下载动作
        setDownLoadListener(mBridgeWebView);
        //获取坐标点
        setTouchPointListener(mBridgeWebView);
        //用于页面标题未定义时动态设置
        setTitleListener(mBridgeWebView);

    }

    /**
     * 解析传入的广告对象
     */
    private void praseAdJSon(String adJsonStr) {
        try {
            Ad ad = JsonUtils.fromJson(adJsonStr, Ad.class);
            if (null == ad) {
                Logger.error(TAG, "praseAdJSon ad is null");
                return;
            }
            List<MaterialMeta> metaList = ad.getMeta_group();
            if (null != metaList && metaList.size() > 0) {
                // Only the first material entry is used. html_snippet is taken from the ad itself,
                // but only when such an entry exists.
                MaterialMeta metaGroup = metaList.get(0);
                mApkPackageName = metaGroup.app_package;
                mApkName = metaGroup.source;
                mWebViewUrl = ad.html_snippet;
                mApkUrl = metaGroup.click_url;
                mCreativeType = metaGroup.creative_type;
                mInteractionType = metaGroup.interaction_type;
            } else {
                Logger.error(TAG, "meta_group is null");
            }
        } catch (Exception e) {
            // Any exception during parsing is caught, leaving unset fields at their defaults.
            e.printStackTrace();
        }
    }


    /**
     * 读取传入的参数
     */
    private void receiveBundle(Bundle savedInstanceState) {
        // A null Bundle leaves the title, slot id and every ad field at their defaults.
        if (null != savedInstanceState) {
            mTitle = savedInstanceState.getString("key_passed_webview_title");
            mAdSlotId = savedInstanceState.getString("pass_ad_slotid");
            //对传过来的json进行解析
            String ad = savedInstanceState.getString("pass_ad");
            praseAdJSon(ad);
            Logger.debug(TAG, "mWebViewUrl = " + mWebViewUrl + "，mtitle = " + mTitle);
        } else {
            Logger.error(TAG, "Bundle savedInstanceState is null!");
        }

    }

    /**
     * webView下载监听
     */
    private void setDownLoadListener(WebView webView) {
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Empty addresses are ignored. The download uses the address the page requested,
                // not mApkUrl.
                if (!TextUtils.isEmpty(url)) {
                    Logger.info(TAG, "landView  url = " + url + ">>>mApkPackageName = " + mApkPackageName);
                    AdClickHandler.startDownload(getActivity().getApplicationContext(),
                            mAdSlotId,
                            mApkPackageName,
                            url,
                            mApkName,
                            getClickInfo(),
                            mCreativeType);
                }
            }
        });
    }

private ClickInfo getClickInfo(){
    // Reads the four fields at the moment of download: a press at (120,300) released at (122,301)
    // gives ClickInfo(120, 300, 122, 301, 0).
    return  new ClickInfo(down_x, down_y, up_x, up_y, 0);
}

    /**
     * 手指抬起 按下坐标
     */
    private void setTouchPointListener(WebView webView) {
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //当手指按下的时候
                        down_x = (int) event.getX();
                        down_y = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        //当手指离开的时候
                        up_x = (int) event.getX();
                        up_y = (int) event.getY();
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the WebView still scrolls and
                // handles clicks.
                return false;
            }
        });
    }

    /**
     * 用于页面标题未定义时动态设置
     */
    private void setTitleListener(WebView webView) {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A bundle title always wins. The page title is used only when none was given, and
                // an empty page title is ignored.
                if (TextUtils.isEmpty(mTitle) && !TextUtils.isEmpty(title)) {
                    mTitleTv.setText(title);
                    mTitleTv.setVisibility(View.VISIBLE);
                }

            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        StatisManager.getInstance().init(getActivity().getResources().getAssets());
        // Must run before initView, which reads the fields this fills.
        receiveBundle(savedInstanceState);
        initView();
    }


    @Override
    public void onPause() {
        super.onPause();
        mWebViewManager.pause();
    }


    @Override
    public void onResume() {
        super.onResume();
        mWebViewManager.resume();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // After finishActivity has already run, the manager's field is null, so this call skips
        // all teardown.
        mWebViewManager.destroy();
        EventBus.getDefault().unregister(this);
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NetChangeEvent event) {
        Logger.info("NetWorkStateReceiver", "event.getNetMessage() = " + event.getNetMessage());
        // Shows the network message as a toast in every SDK environment except 2, where it is only
        // logged.
        if (KsyunAdSdkProxy.getInstance().getSdkEnv() != 2) {
            Toast.makeText(getActivity(), event.getNetMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 点击返回按钮关闭页面
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_back_btn) {
            finishActivity();
        }
    }

    /**
     * 拦截返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//监控和拦截back键
            // Steps back through WebView history first. Only when no history is left does it
            // destroy the view and finish. Returning true consumes the key in both cases, so the
            // default back handling never runs.
            if (mBridgeWebView != null && mBridgeWebView.canGoBack()) {
                mBridgeWebView.goBack();
            } else {
                finishActivity();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
