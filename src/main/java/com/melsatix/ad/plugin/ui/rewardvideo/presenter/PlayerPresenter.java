/*
 * Wraps a TextureVideoView for the reward video screen: init stores the view and binds six
 * listener objects to it, and the playback methods then pass straight through to that view. Player
 * events for prepared, error, completion, first frame, buffering start and buffering end are
 * logged and sent on to the PlayerListener set through setPlayerListener. Texture readiness goes
 * instead to the PlayerCallback given to the constructor. init must run before any playback
 * method, because each of them uses the view without a null check.
 */
package com.melsatix.ad.plugin.ui.rewardvideo.presenter;

import android.content.Context;
import android.media.MediaPlayer;

import com.melsatix.ad.plugin.util.Logger;
import com.melsatix.ad.plugin.ui.widget.TextureVideoView;
import com.melsatix.ad.plugin.ui.rewardvideo.listener.PlayerListener;
import com.melsatix.ad.plugin.ui.rewardvideo.listener.TextureReadyListener;
import com.melsatix.ad.plugin.ui.rewardvideo.listener.RewardVideoContract.PlayerCallback;

/**
 * @ClassName PlayerPresenter
 */
public class PlayerPresenter {
    private static String TAG = "PlayerPresenter";

    private Context context;
    /**
     * 视频播放
     * 播放器事件
     */
    private PlayerListener playerListener;

    /**
     *  播放器回调
     */
    private PlayerCallback callback;

    /**
     * 视频播放
     */
    private TextureVideoView textureVideoView;

    /**
     * The callback is kept as given; textureReadyListener calls it without a null check, so a null
     * callback throws once the texture becomes ready.
     */
    public PlayerPresenter(Context context, PlayerCallback callback){
        this.context = context;
        this.callback = callback;
    }


    /**
     * 播放器触发的播放准备完成事件
     */
    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            Logger.debug("TRACE", "\u64ad\u653e\u5668\u4e8b\u4ef6\uff0c\u89c6\u9891\u51c6\u5907\u5b8c\u6bd5 ");
            Logger.debug(TAG, "mOnPreparedListener  .... ");
            // playerListener is read when the event fires, so a listener set after init still gets
            // events; with none set, the event is only logged.
            if (playerListener != null) {
                playerListener.onPlayerPrepared();
            }
        }
    };

    /**
     * 播放器触发的错误事件
     */
    MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            // With no listener set, only the error log below runs.
            if (playerListener != null) {
                Logger.debug("TRACE", "\u64ad\u653e\u5668\u4e8b\u4ef6\uff0c\u64ad\u653e\u5931\u8d25\uff0c\u9519\u8bef\u7801  =  " + what + ", extra = " + extra);
                playerListener.onPlayerError(what, extra);
            }
            Logger.error(TAG, "OnErrorListener , what = " + what + ", extra = " + extra);
            // Returning true tells the MediaPlayer that the error has been handled.
            return true;
        }
    };

    /**
     * 播放器触发的播放完成事件
     */
    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            if (playerListener != null) {
                Logger.debug("TRACE", "\u64ad\u653e\u5668\u4e8b\u4ef6\uff0c\u64ad\u653e\u5b8c\u6210");
                playerListener.onPlayerComplete();
            }
            Logger.debug(TAG, "mOnCompletionListener ... ");
        }
    };

    MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {

        }
    };

    MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            Logger.debug(TAG, "what = " + what);
            // Only the first-frame, buffering-start and buffering-end codes are forwarded; any
            // other code is logged above and dropped.
            switch (what) {
                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START://播放的第一帧
                    if (playerListener != null) {
                        Logger.debug("TRACE", "\u64ad\u653e\u5668\u4e8b\u4ef6\uff0c\u7b2c\u4e00\u5e27\u89c6\u9891\u753b\u9762\u64ad\u653e\u6210\u529f");
                        playerListener.onPlayerFirstVideoFrame();
                    }
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_START://播放暂停，视频开始缓冲
                    if (playerListener != null) {
                        Logger.debug("TRACE", "\u64ad\u653e\u6682\u505c\uff0c\u89c6\u9891\u5f00\u59cb\u7f13\u51b2");
                        playerListener.onPlayerBufferingStart();
                    }
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END://播放继续，视频缓冲结束
                    if (playerListener != null) {
                        Logger.debug("TRACE", "\u64ad\u653e\u7ee7\u7eed\uff0c\u89c6\u9891\u7f13\u51b2\u7ed3\u675f");
                        playerListener.onPlayerBufferingEnd();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    TextureReadyListener textureReadyListener = new TextureReadyListener() {
        @Override
        public void onTextureViewReady() {
            // Texture readiness goes to the constructor's callback, not to playerListener.
            callback.onTextureViewPrepareReady();
        }
    };

    private void bindListeners(){
        // Only init calls this, so with a null view nothing is bound. The listener fields already
        // exist here because field initializers run before the constructor body.
        if(textureVideoView != null){
            textureVideoView.setOnTextureViewReadyListener(textureReadyListener);
            textureVideoView.setOnPreparedListener(preparedListener);
            textureVideoView.setOnBufferingUpdateListener(bufferingListener);
            textureVideoView.setOnCompletionListener(completionListener);
            textureVideoView.setOnErrorListener(errorListener);
            textureVideoView.setOnInfoListener(infoListener);
        }
    }

    public int getCurrentPosition(){
        // Throws NullPointerException if init has not run, as do the other methods below that use
        // textureVideoView.
        return this.textureVideoView.getCurrentPosition();
    }

    /**
     * @param forw 1 传 -4，2 传 -1，其余忽略
     */
    public void seekBy(int forw){
        // Only 1 and 2 lead to a seek, by -4 and -1; any other value does nothing.
        switch (forw){
            case 1:
                textureVideoView.seekBy(-4);
                break;
            case 2:
                textureVideoView.seekBy(-1);
                break;
        }
    }

    public void init(TextureVideoView textureVideoView){
        Logger.debug(TAG, "init ... ");
        // Calling init again binds the same listener objects to the new view.
        this.textureVideoView = textureVideoView;
        this.bindListeners();
    }

    public void setPlayerListener(PlayerListener listener){
        this.playerListener = listener;
    }

    public void setVideoUrl(String url){
        Logger.debug(TAG, "url = " + url);
        this.textureVideoView.setVideoPath(url);
    }

    /**
     * 获取视频时长
     */
    public int getDuration(){
        return this.textureVideoView.getDuration();
    }

    public void stop(){
        this.textureVideoView.stop();
    }

    /**
     * 正在播放时暂停
     */
    public void togglePlayback(){
        // Only pauses. When the view is not playing, this just logs the state and leaves playback
        // as it is.
        if(this.textureVideoView.isPlaying()){
            this.textureVideoView.pause();
        }else{
            Logger.debug("REWARD_VIDEO","mTextureVideoView.isPlaying() = " + this.textureVideoView.isPlaying());
        }
    }

    public void resume(){
        this.textureVideoView.resume();
    }

    public void pause(){
        // Calls suspend on the view, while resume calls the view's resume.
        this.textureVideoView.suspend();
    }

}
