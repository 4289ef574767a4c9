/*
 * Wraps one TextureVideoView and relays its MediaPlayer events to a single PlayerEventListener. It
 * relays the texture-ready event to the TextureReadyCallback given to the constructor. The order
 * of use is: construct, then setVideoView, which stores the view and binds six listener objects,
 * then setVideoUrl, play and the other controls. setPlayerListener can be called at any point. The
 * listener objects read the playerListener field only when an event fires, so a listener swap
 * takes effect at once. Prepare, error, completion and three info events are forwarded to it.
 * Buffering-percent updates are only logged.
 */
package com.melsatix.ad.plugin.ui.rewardvideo.player;

import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;

import com.melsatix.ad.plugin.log.Logger;
import com.melsatix.ad.plugin.ui.video.TextureVideoView;
import com.melsatix.ad.plugin.ui.rewardvideo.listener.PlayerCallbacks;
import com.melsatix.ad.plugin.ui.rewardvideo.listener.PlayerEventListener;
import com.melsatix.ad.plugin.ui.rewardvideo.listener.TextureViewReadyListener;

/**
 * 播发器控制类
 */
public class PlayerBehavior {

    private Context context;//上下文

    /**
     * textureViewReadyListener calls this without a null check, so the constructor needs a
     * non-null callback if the view reports its texture as ready.
     */
    private PlayerCallbacks.TextureReadyCallback readyCallback;

    public PlayerBehavior(Context context, PlayerCallbacks.TextureReadyCallback readyCallback) {
        this.context = context;
        this.readyCallback = readyCallback;
    }

    //播放器
    private TextureVideoView videoView;

    //播放器监听
    private PlayerEventListener playerListener;

    //媒体准备完毕
    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            Logger.info("PlayerBehavior", "播放器事件，视频准备完毕 ");
            // A null playerListener drops the event after logging it. A listener set later does
            // not get events that fired before it was set.
            if (null != playerListener) {
                playerListener.onPlayerPrepared();
            }
        }
    };

    //播放错误
    MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            if (null != playerListener) {
                Logger.info("PlayerBehavior", "播放器播放失败，错误码= " + what + ", extra=" + extra);
                playerListener.onPlayerError(what, extra);
            }
            // Returns true (handled) even when no listener is set. Under the MediaPlayer contract,
            // a false return would also fire the completion callback.
            return true;
        }
    };

    //播放完成
    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            if (null != playerListener) {
                Logger.info("PlayerBehavior", "播放器事件，播放完成");
                playerListener.onPlayerComplete();
            }
        }
    };

    //网络视频缓冲进度
    MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
            // Only logs. The percent is not forwarded, and PlayerEventListener has no callback for
            // buffering progress.
            Logger.info("PlayerBehavior", "播放器事件，onBufferingUpdate");
        }
    };

    MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
            Logger.info("PlayerBehavior", "播放器OnInfoListener，what = " + what);
            // Three info codes are mapped: rendering start goes to onPlayerFirstVideoFrame, and
            // buffering start and end go to the two buffering callbacks. Every other code only
            // reaches the log line above.
            switch (what) {
                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    if (null != playerListener) {
                        Logger.info("PlayerBehavior", "播放器事件，第一帧视频画面播放成功");
                        playerListener.onPlayerFirstVideoFrame();
                    }
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    if (null != playerListener) {
                        Logger.info("PlayerBehavior", "播放暂停，视频开始缓冲");
                        playerListener.onPlayerBufferingStart();
                    }
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    if (null != playerListener) {
                        Logger.info("PlayerBehavior", "播放继续，视频缓冲结束");
                        playerListener.onPlayerBufferingEnd();
                    }
                    break;
                default:
                    break;
            }
            // Returns true for every code, including the ones that match no case.
            return true;
        }
    };


    TextureViewReadyListener textureViewReadyListener = new TextureViewReadyListener() {
        @Override
        public void onTextureViewReady() {
            Logger.info("PlayerBehavior", "播放器事件，TextureViewReady");
            // Runs with no null check, unlike the playerListener callbacks.
            readyCallback.onTextureViewPrepareReady();
        }
    };


    /**
     * 绑定监听事件
     */
    private void bindListeners() {
        // Listeners are bound only here, so a null videoView leaves nothing bound.
        if (videoView != null) {
            videoView.setOnTextureViewReadyListener(textureViewReadyListener);
            videoView.setOnPreparedListener(preparedListener);
            videoView.setOnBufferingUpdateListener(bufferingUpdateListener);
            videoView.setOnCompletionListener(completionListener);
            videoView.setOnErrorListener(errorListener);
            videoView.setOnInfoListener(infoListener);
        }
    }

    /**
     * This and the other control methods dereference videoView without a check. setVideoView
     * must be called with a non-null view first.
     */
    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    /**
     * 竖屏 横屏切换
     *
     * @param orientation 屏幕翻转方向
     */
    public void setOrientation(int orientation) {
        Logger.info("PlayerBehavior", "播放器横竖屏切换=" + orientation);
        // Only portrait and landscape change the mode. Any other value is logged and ignored.
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                videoView.setOrientationMode(TextureVideoView.ORIENTATION_PORTRAIT);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                videoView.setOrientationMode(TextureVideoView.ORIENTATION_HORIZON);
                break;
            default:
                break;
        }
    }

    /**
     * 关联播放器
     *
     * @param videoView 播放器
     */
    public void setVideoView(TextureVideoView videoView) {
        Logger.info("PlayerBehavior", "player presenter init");
        // Assigned before binding because bindListeners reads the field, not the argument.
        this.videoView = videoView;
        bindListeners();
    }

    /**
     * 设置播放器监听
     */
    public void setPlayerListener(PlayerEventListener playerListener) {
        // Passing null stops forwarding. It can be called before or after setVideoView.
        this.playerListener = playerListener;
    }

    /**
     * 本地 网络视频地址设置
     *
     * @param url 网络视频地址或者本地地址
     */
    public void setVideoUrl(String url) {
        //设置播放数据源
        Logger.info("PlayerBehavior", "播放url = " + url);
        // The url is logged in full and passed unchanged to the view, whether it is a network or a
        // local path.
        videoView.setVideoPath(url);
    }

    /**
     * 视频播放总时长
     *
     * @return 视频总时长
     */
    public int getDuration() {
        return videoView.getDuration();
    }

    /**
     * 开始播放视频
     */
    public void play() {
        videoView.start();
    }

    /**
     * 暂停播放
     */
    public void pause() {
        // The isPlaying guard turns a pause before playback, or a second pause, into a logged
        // no-op instead of a call into the view.
        if (videoView.isPlaying()) {
            Logger.info("PlayerBehavior", "播放暂停");
            videoView.pause();
        } else {
            Logger.info("PlayerBehavior", "播放器未播放无法暂停");
        }
    }

    /**
     * 释放播放器
     */
    public void release() {
        videoView.release();
        // Logged after the release call, so an exception from the view skips this line.
        Logger.info("PlayerBehavior", "播放器释放");
    }

    /**
     * 播放器重置
     */
    public void reset() {
        Logger.info("PlayerBehavior", "播放器重置");
        videoView.reset();
    }

}
