/*
 * Plays one video from a URI with the platform MediaPlayer, drawing it into this view's texture
 * and sizing the view's layout params to the video's aspect ratio. openVideo builds a player and a
 * Surface on the held SurfaceTexture and prepares it asynchronously. The internal listeners record
 * size and state, forward each event to the caller's listener, and start playback once prepared
 * unless pause() came first. mCurrentState and mTargetState track where the player is and where
 * callers want it to be. The texture callbacks consult PlayConfig: in mode 0 losing the texture
 * releases the player, and when a texture returns the ready listener is called. openVideo needs a
 * texture, so before the first onSurfaceTextureAvailable it ends in STATE_ERROR.
 */
package com.melsatix.ad.plugin.ui.video;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;

import com.melsatix.ad.plugin.log.Logger;
import com.melsatix.ad.plugin.ui.rewardvideo.contract.IMediaPlayerControl;
import com.melsatix.ad.plugin.ui.rewardvideo.listener.TextureViewReadyListener;
import com.melsatix.ad.plugin.utils.ScreenUtils;

import java.io.IOException;

public class TextureVideoView extends TextureView implements IMediaPlayerControl ,TextureView.SurfaceTextureListener{
	/**
	 * Layout modes passed to setVideoLayout. The default -1 matches none of its branches and is
	 * only the starting value of mVideoLayout.
	 */
	public static final int MOVIE_RATIO_MODE_16_9 = 0;
	public static final int MOVIE_RATIO_MODE_4_3 = 1;
	public static final int MOVIE_RATIO_MODE_FULLSCREEN = 2;
	public static final int MOVIE_RATIO_MODE_ORIGIN = 3;
	public static final int MOVIE_RATIO_MODE_DEFAULT = -1;
	private static String TAG = "MediaPlayerTextureView";
	protected Context mContext;
	/**
	 * Wraps mSurfaceTexture and is handed to the player. openVideo and mode 1 of
	 * onSurfaceTextureAvailable release the previous one before replacing it, and release() frees
	 * it.
	 */
	protected Surface mSurface = null;

	// all possible internal states
	protected static final int STATE_ERROR = -1;
	/**
	 * Codes shared by mCurrentState and mTargetState. openVideo sets PREPARING, onPrepared sets
	 * PREPARED, start() sets PLAYING, pause() sets PAUSED, release(boolean) sets IDLE, and a
	 * failed open sets ERROR.
	 */
	protected static final int STATE_IDLE = 0;
	protected static final int STATE_PREPARING = 1;
	protected static final int STATE_PREPARED = 2;
	protected static final int STATE_PLAYING = 3;
	protected static final int STATE_PAUSED = 4;
	protected static final int STATE_PLAYBACK_COMPLETED = 5;

	// mCurrentState is a TextureView object's current state.
	// mTargetState is the state that a method caller intends to reach.
	// For instance, regardless the VideoView object's current state,
	// calling pause() intends to bring the object to a target state
	// of STATE_PAUSED.
	public int mCurrentState = STATE_IDLE;
	public int mTargetState = STATE_IDLE;

	/**
	 * Set to true in onSurfaceTextureDestroyed when the texture goes away while paused. Nothing in
	 * this class sets it back to false.
	 */
	public boolean mNeedPauseAfterLeave;

	/**
	 * The single live player. It is null before openVideo and after either release method, and the
	 * public accessors check for null before using it.
	 */
	MediaPlayer ksyMediaPlayer = null;


	/**
	 * Kept so openVideo can be called again for the same source. openVideo does nothing while it
	 * is null.
	 */
	protected Uri mUri;
	protected int mVideoHeight;
	protected int mVideoWidth;
	/**
	 * Sample aspect ratio read by setVideoLayout. initTextureView sets both to 0, and the
	 * correction there only applies when both are above 0.
	 */
	protected int mVideoSarNum;
	protected int mVideoSarDen;
	/**
	 * The texture this view holds across texture loss. It is adopted in onSurfaceTextureAvailable
	 * and cleared only by release(boolean); isValid reports whether it is non-null.
	 */
	protected SurfaceTexture mSurfaceTexture = null;
	/**
	 * Overwritten both by the texture callbacks and by setVideoLayout, which sets these to the
	 * video size.
	 */
	protected int mSurfaceWidth;// surface 视图宽高
	protected int mSurfaceHeight;
	protected int mVideoLayout = -1;// 当前设置的切换横竖屏的layout
	/**
	 * Screen size captured once at construction. setVideoLayout swaps the two values in landscape
	 * rather than measuring again.
	 */
	private int mScreenWidth;
	private int mScreenHeight;
	/**
	 * Set in stopMusicService on every open. release(boolean) abandons focus only when this is
	 * non-null.
	 */
	private AudioManager mAm;
	// 重写屏幕方向改为人工写入
	private int mOrientation;
	/**
	 * Set when the view loses its texture. It is cleared only by resetSurfaceTexture, which
	 * reattaches the held texture.
	 */
	private boolean mSurfaceTextureDestroyed;
	private TextureViewReadyListener mOnTextureViewReadyListener;
	/**
	 * Read on every texture callback, so the mode returned at that moment decides between release
	 * and reattach.
	 */
	protected PlayConfig playConfig=PlayConfig.getInstance();
	/**
	 * The class's own orientation codes. They are all negative, so they differ from
	 * Configuration's orientation values, which are not negative.
	 */
	public static final int ORIENTATION_UNKNOWN = -2;
	public static final int ORIENTATION_HORIZON = -1;
	public static final int ORIENTATION_PORTRAIT = -4;

	/**
	 * Caller listeners, all of which may be null. Each is reached through the matching internal
	 * listener below, except the buffering one, which openVideo hands to the player directly.
	 */
	protected OnCompletionListener mOnCompletionListener;
	protected OnPreparedListener mOnPreparedListener;
	protected OnVideoSizeChangedListener mVideoSizeChangedListener;
	protected OnErrorListener mOnErrorListener;
	protected OnInfoListener mOnInfoListener;
	protected OnBufferingUpdateListener mOnBufferingUpdateListener;
	/**
	 * Set to true by the app-switch key in onKeyDown. Nothing here sets it back.
	 */
	protected boolean mIsDismiss;
	protected OnSeekCompleteListener mOnSeekCompleteListener;

	/**
	 * Used for inflation from XML. mOrientation stays 0 here, so layout uses the screen size as
	 * captured.
	 */
	public TextureVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initTextureView(context);
	}

	public TextureVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Configuration values are mapped to this class's negative orientation constants. Any other
	 * value leaves mOrientation at 0.
	 */
	public TextureVideoView(Context context, int orientation) {
		super(context);
		initTextureView(context);
		switch (orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			mOrientation = ORIENTATION_PORTRAIT;
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			mOrientation = ORIENTATION_HORIZON;
			break;
		}
	}

	/**
	 * Passed to requestAudioFocus and abandonAudioFocus. Every focus change is received, but none
	 * of them changes playback.
	 */
	private AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int focusChange) {
			AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:

				break;
			case AudioManager.AUDIOFOCUS_LOSS:

				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:

				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				break;
			}
		}
	};

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize only uses the video size when the spec is UNSPECIFIED. Before prepare
		// that size is 0.
		int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
		int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void resetSurfaceTexture(TextureVideoView mediaPlayerTextureView) {
		// Reattaches the held texture only when the view has none, one is held, and the last one
		// was destroyed. setSurfaceTexture is an API 16 call, hence the JELLY_BEAN target.
		if (!isAvailable() && mSurfaceTexture != null && mSurfaceTextureDestroyed) {
			Log.e("eeff", "resetSurfaceTexture setSurfaceTexture");
			setSurfaceTexture(mSurfaceTexture);
			this.mSurfaceTextureDestroyed = false;
		}
	}

	protected void initTextureView(Context ctx) {
		// The application context is kept, so this field holds no Activity reference. The Activity
		// itself is only used below for the volume stream.
		mContext = ctx.getApplicationContext();

		mVideoWidth = 0;
		mVideoHeight = 0;
		mVideoSarNum = 0;
		mVideoSarDen = 0;
		// The screen size is read from the original context and cached for setVideoLayout.
		mScreenWidth = ScreenUtils.getScreenWidth(ctx);
		mScreenHeight = ScreenUtils.getScreenHeight(ctx);
		// The view listens to its own texture, so the onSurfaceTexture methods below decide when a
		// player is opened and released.
		setSurfaceTextureListener(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
		// Focus is requested so that key presses reach onKeyDown.
		requestFocus();
		// currentState is a TextureView object's current
		// state.
		// targetState is the state that a method caller
		// intends to reach.
		// For instance, regardless the TextureView object's
		// current state,
		// calling pause() intends to bring the object to a
		// target state
		// of STATE_PAUSED.
		mCurrentState = STATE_IDLE;
		mTargetState = STATE_IDLE;
		if (ctx instanceof Activity) {
			((Activity) ctx).setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}
	}

	public boolean isValid() {
		// True from the moment a texture is adopted until release(boolean) drops it, whether or
		// not a player exists.
		return (mSurfaceTexture != null);
	}

	public void setVideoPath(String path) {
		// Parses the string and opens the video at once, so the texture must already be available.
		Logger.info(TAG, "setVideoPath : path=" + path);
		setVideoURI(Uri.parse(path));
	}

	public void setVideoURI(Uri uri) {
		mUri = uri;
		// The open comes before the layout request. The real video size arrives later, in
		// onPrepared.
		openVideo();
		requestLayout();
		invalidate();
	}

	protected void openVideo() {
		if (mUri == null) {
			return;
		}
		// Audio focus is requested before every open, and the AudioManager is kept in mAm for
		// release(boolean).
		stopMusicService();
		// A player opened before (a replay after an early close) is let go, so only one exists,
		// and so is the Surface it drew into.
		if (ksyMediaPlayer != null) {
			ksyMediaPlayer.release();
		}
		if (mSurface != null) {
			mSurface.release();
		}

		try {
			ksyMediaPlayer = new MediaPlayer();
			// Each internal listener is attached to the new player. mOnBufferingUpdateListener
			// goes straight through and may be null, and a later setter call does not reach this
			// player.
			ksyMediaPlayer.setOnPreparedListener(mPreparedListener);
			ksyMediaPlayer.setOnCompletionListener(mCompletionListener);
			ksyMediaPlayer.setOnErrorListener(mErrorListener);
			ksyMediaPlayer.setOnInfoListener(mInfoListener);
			ksyMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
			ksyMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
			ksyMediaPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
			String url = mUri.toString();
			// With no texture yet, the Surface constructor throws IllegalArgumentException. That
			// is caught below, and both states become STATE_ERROR.
			mSurface = new Surface(mSurfaceTexture);
			ksyMediaPlayer.setSurface(mSurface);
			ksyMediaPlayer.setScreenOnWhilePlaying(true);

			if (mUri != null) {
				Logger.info(TAG, "final url =" + url);
				ksyMediaPlayer.setDataSource(url);
			}
			ksyMediaPlayer.prepareAsync();
			// The state is only set after prepareAsync returns. Any exception from the earlier
			// steps leaves the error state instead. The opened video plays once prepared, unless
			// pause() comes first.
			mCurrentState = STATE_PREPARING;
			mTargetState = STATE_PLAYING;
		} catch (IOException ex) {
			Logger.error(TAG, "Unable to open content: " + mUri, ex);
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			mErrorListener.onError(ksyMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			ex.printStackTrace();
		} catch (IllegalArgumentException ex) {
			Logger.error(TAG, "Unable to open content: " + mUri, ex);
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			mErrorListener.onError(ksyMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			ex.printStackTrace();
		} catch (IllegalStateException ex) {
			Logger.error(TAG, "Unable to open content: " + mUri, ex);
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			mErrorListener.onError(ksyMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			ex.printStackTrace();
		}
	}

	protected void stopMusicService() {
		// The service is fetched from the application context on every call, overwriting mAm.
		mAm = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		// Transient focus is requested. The result is not acted on.
		if (mAm.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {

		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
	public void setVideoLayout(int layout) {
		// Layout params are needed here. Before the view is added to a parent they are null, and
		// any known video size would then fail on lp.width.
		ViewGroup.LayoutParams lp = getLayoutParams();
		int windowWidth = mScreenWidth, windowHeight = mScreenHeight;
		// The screen sides are swapped in landscape. Any other orientation value uses the screen
		// size unchanged.
		switch (mOrientation) {
		case ORIENTATION_PORTRAIT:
			windowWidth = mScreenWidth;
			windowHeight = mScreenHeight;
			break;
		case ORIENTATION_HORIZON:
			windowWidth = mScreenHeight;
			windowHeight = mScreenWidth;
			break;
		}

		float windowRatio = (float) windowWidth / windowHeight;
		int sarNum = mVideoSarNum;
		int sarDen = mVideoSarDen;

		if (mVideoHeight > 0 && mVideoWidth > 0) {
			float videoRatio = (float) mVideoWidth / mVideoHeight;

			if (sarNum > 0 && sarDen > 0) {
				// A sample aspect ratio corrects the pixel ratio. For example, 720x480 gives 1.5,
				// and with SAR 32:27 that becomes 1.5*32/27 = 1.78.
				videoRatio = sarNum * videoRatio / sarDen;
			}

			// The surface size is set to the video size here, and the ORIGIN branch compares it
			// with the window.
			mSurfaceHeight = mVideoHeight;
			mSurfaceWidth = mVideoWidth;

			if (MOVIE_RATIO_MODE_16_9 == layout) {
				// 16:9的显示
				float target_ratio = 16f / 9f;
				float dw = windowWidth, dh = windowHeight;

				// The box is fitted inside the window. For a 1080x1920 window, ratio 0.5625 <
				// 1.78, so the height becomes 1080/1.78 = 607 and the box is 1080x607.
				if (windowRatio < target_ratio) {
					dh = dw / target_ratio;
				} else {
					dw = dh * target_ratio;
				}

				lp.width = (int) dw;
				lp.height = (int) dh;
			} else if (MOVIE_RATIO_MODE_4_3 == layout) {
				// 4:3的显示
				float target_ratio = 4f / 3f;
				// The box is fitted the same way as for 16:9, but at ratio 1.33. A 1080x1920
				// window gives a height of 1080/1.33 = 810, so the box is 1080x810.
				float source_width = windowWidth, source_height = windowHeight;

				if (windowRatio < target_ratio) {
					source_height = source_width / target_ratio;
				} else {
					source_width = source_height * target_ratio;
				}

				lp.width = (int) source_width;
				lp.height = (int) source_height;
			} else if ((MOVIE_RATIO_MODE_ORIGIN == layout) && mSurfaceWidth < windowWidth && mSurfaceHeight < windowHeight) {
				lp.width = (int) (mSurfaceHeight * videoRatio);
				lp.height = mSurfaceHeight;
			} else if (MOVIE_RATIO_MODE_FULLSCREEN == layout) {
				// The video is fitted to the window at its own ratio. For a 1920x1080 window
				// (1.78) and 640x480 video (1.33), the height stays 1080 and the width becomes
				// 1080*1.33 = 1440.
				lp.width = windowRatio < videoRatio ? windowWidth : (int) (windowHeight * videoRatio);
				// windows的width ＜ windows的height * videoratio？
				// 成立时 lp.height 缩放；不成立时，即windows的width ＞ windows的height *
				// videoratio，后者应为前者
				lp.height = windowRatio > videoRatio ? windowHeight : (int) (windowWidth / videoRatio);
			}
			// Applied whenever the video size is known, even if no branch changed lp.
			// setLayoutParams also requests a new layout pass.
			setLayoutParams(lp);
		}

		// The mode is recorded even when the video size is still unknown and no layout was
		// applied.
		mVideoLayout = layout;
	}

	/**
	 * Empty hook that the size listener calls after storing the new size. A subclass may override
	 * it.
	 */
	protected void onParentVideoSizeChanged() {

	}

	protected MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(android.media.MediaPlayer mp) {
			if (mOnPreparedListener != null) {
				// The caller's listener runs before the video size and STATE_PREPARED are
				// recorded, so it still sees the old values.
				mOnPreparedListener.onPrepared(ksyMediaPlayer);
			}

			mCurrentState = STATE_PREPARED;
			// The size read here is what setVideoLayout uses just below. A 0 size skips the
			// layout.
			mVideoWidth = mp.getVideoWidth();
			mVideoHeight = mp.getVideoHeight();

			// 设置视频播放时初始的横竖屏状态
			setVideoLayout(MOVIE_RATIO_MODE_FULLSCREEN);

			Logger.info(TAG, "onPrepared  .... ");
			// The player's own start is called, not this view's start(), so mCurrentState stays
			// PREPARED during playback until start() runs. isInPlaybackState still counts
			// PREPARED.
			if (ksyMediaPlayer != null) {
				// A pause() asked for while preparing holds playback until start().
				if (mTargetState != STATE_PAUSED) {
					ksyMediaPlayer.start();
				}
			} else {
				Logger.error(TAG, "ksyMediaPlayer == null");
			}

		}
	};

	protected OnCompletionListener mCompletionListener = new OnCompletionListener() {
		public void onCompletion(android.media.MediaPlayer mp) {

			// Only forwards the event. mCurrentState is left as it was, not set to
			// STATE_PLAYBACK_COMPLETED.
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(ksyMediaPlayer);
			}

			Logger.info(TAG, "onCompletion  .... ");
		}
	};

	protected OnErrorListener mErrorListener = new OnErrorListener() {
		public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
			// No state changes here. Only the catch blocks in openVideo set STATE_ERROR.
			Logger.error(TAG, "what = " + what + ">>>extra = " + extra);
			// Returning false with no listener makes MediaPlayer go on to call the completion
			// listener.
			return mOnErrorListener != null ? mOnErrorListener.onError(ksyMediaPlayer, what, extra) : false;
		}
	};
	
	OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {
		public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
			if (mOnInfoListener != null) {
				mOnInfoListener.onInfo(mp, what, extra);
			}
			// Always reports the info as handled, whether or not a listener is set.
			return true;
		}
	};

	OnVideoSizeChangedListener mSizeChangedListener = new OnVideoSizeChangedListener() {
		public void onVideoSizeChanged(android.media.MediaPlayer mp, int width, int height) {
			// The size is read back from the player, not taken from the callback arguments.
			mVideoWidth = mp.getVideoWidth();
			mVideoHeight = mp.getVideoHeight();
			onParentVideoSizeChanged();
			if (mVideoSizeChangedListener != null) {
				// The caller still gets the callback's own width and height.
				mVideoSizeChangedListener.onVideoSizeChanged(mp, width, height);
			}
		}
	};

	OnSeekCompleteListener mSeekCompleteListener = new OnSeekCompleteListener() {
		public void onSeekComplete(android.media.MediaPlayer mp) {
			Logger.info(TAG, "MediaPlayerTextureView  onSeekComplete");
			if (mOnSeekCompleteListener != null) {
				mOnSeekCompleteListener.onSeekComplete(mp);
			}
		}
	};

	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener sizeChangedListener) {
		mVideoSizeChangedListener = sizeChangedListener;
	}

	public void setmSeekCompleteListener(OnSeekCompleteListener seekCompleteListener) {
		mOnSeekCompleteListener = seekCompleteListener;
	}

	public void setOnTextureViewReadyListener(TextureViewReadyListener readyListener) {
		mOnTextureViewReadyListener = readyListener;
	}

	public void setOnPreparedListener(OnPreparedListener preparedListener) {
		// Takes effect even for a player that is already open, because mPreparedListener reads
		// this field when the callback fires.
		mOnPreparedListener = preparedListener;
	}

	public void setOnInfoListener(OnInfoListener infoListener) {
		// This replaces the internal forwarder, not mOnInfoListener. It only reaches players
		// opened after this call.
		mInfoListener = infoListener;
	}

	public void setOnCompletionListener(OnCompletionListener completionListener) {
		mOnCompletionListener = completionListener;
	}

	public void setOnErrorListener(OnErrorListener errorListener) {
		// Like the prepared listener, this is read at callback time and also reaches the failures
		// caught in openVideo.
		mOnErrorListener = errorListener;
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener bufferingUpdateListener) {
		// Unlike the other setters, this one only matters for players opened after it, because
		// openVideo hands the listener to the player directly.
		mOnBufferingUpdateListener = bufferingUpdateListener;
	}

	// 释放播放器及audio focus
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void release(boolean cleartargetstate) {
		// Nothing happens without a player. When there is one, the texture is dropped, so the next
		// available texture is adopted fresh, and audio focus is abandoned.
		if (ksyMediaPlayer != null) {
			ksyMediaPlayer.release();
			ksyMediaPlayer = null;
			// mSurface is left as it is. The next openVideo releases it before building a new one.
			this.mSurfaceTexture = null;
			mCurrentState = STATE_IDLE;
			// With false, mTargetState lasts only until the next successful openVideo sets it to
			// PLAYING.
			if (cleartargetstate) {
				mTargetState = STATE_IDLE;
			}
			if (mAm != null) {
				mAm.abandonAudioFocus(focusChangeListener);
				focusChangeListener = null;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 禁止点击
		return false;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent ev) {
		// 禁止飘移事件
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 只要共同键
		boolean isKeyCodeSupported = keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN
				&& keyCode != KeyEvent.KEYCODE_MENU && keyCode != KeyEvent.KEYCODE_CALL && keyCode != KeyEvent.KEYCODE_ENDCALL;

		// This is set whatever the playback state, before any other key check.
		if (keyCode == KeyEvent.KEYCODE_APP_SWITCH)
			mIsDismiss = true;
		if (isInPlaybackState() && isKeyCodeSupported) {
			if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_SPACE) {
				if (ksyMediaPlayer.isPlaying()) {
				}
				// Play and pause keys are consumed while in playback state. Other keys go on to
				// the default handling.
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
				if (ksyMediaPlayer.isPlaying()) {
				}
			}
		}
		// Every key not consumed above, STOP included, goes to the default TextureView handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 继续播放此Media Player.
	 */
	@Override
	public void start() {
		if (ksyMediaPlayer != null)
			ksyMediaPlayer.start();
		// PLAYING is recorded only when already in playback state. While preparing, only the
		// target tells onPrepared to start.
		if (isInPlaybackState())
			mCurrentState = STATE_PLAYING;
		// The intent is recorded even when no player exists yet.
		mTargetState = STATE_PLAYING;

	}

	/**
	 * 暂停播放.
	 */
	@Override
	public void pause() {
		Logger.info("REWARD_VIDEO","ksyMediaPlayer   pause ");
		// Only a playing player is paused. A prepared or already paused one keeps its current
		// state.
		if (ksyMediaPlayer != null && ksyMediaPlayer.isPlaying()) {
			ksyMediaPlayer.pause();
			mCurrentState = STATE_PAUSED;
		}else{

			Logger.info("REWARD_VIDEO","ksyMediaPlayer = " + ksyMediaPlayer);
			if(ksyMediaPlayer != null) {
				Logger.info("REWARD_VIDEO","ksyMediaPlayer.isPlaying() = " + ksyMediaPlayer.isPlaying());
			}
		}
		// The target is set even when the player was not playing, so the wish to pause is kept.
		mTargetState = STATE_PAUSED;
	}



	/**
	 * 获取此MediaPlaer内容的长度
	 */
	@Override
	public int getDuration() {
		// Returns 0 while no player exists.
		int duration = 0;
		if (ksyMediaPlayer != null) {
			duration = ksyMediaPlayer.getDuration();
			Logger.info("REWARD_VIDEO","duration = " + duration);
		}else {
			Logger.info("REWARD_VIDEO","ksyMediaPlayer is null");
		}
		return duration;
	}

	/**
	 * 获取此Media Player目前的播放时间.
	 */
	@Override
	public int getCurrentPosition() {
		int currentPosition = 0;
		if (ksyMediaPlayer != null) {
			currentPosition = ksyMediaPlayer.getCurrentPosition();
			Logger.info("REWARD_VIDEO","position = " + currentPosition);
		}else {
			Logger.info("REWARD_VIDEO","ksyMediaPlayer is null");
		}
		return currentPosition;
	}

	/**
	 * 获取此Media Player是否正在播放中.
	 */
	@Override
	public boolean isPlaying() {
		return ksyMediaPlayer != null ? ksyMediaPlayer.isPlaying() : false;

	}

	public int getPlayState() {
		// Returns this view's state code, not PlayConfig's play state. For example, it gives 2
		// (PREPARED) during playback until start() runs.
		return mCurrentState;
	}

	/*
	 * real apis
	 */

	public void reset() {
		// Sends the player back to its idle state but leaves mCurrentState and mTargetState alone,
		// so isInPlaybackState can still be true afterwards.
		if (ksyMediaPlayer != null)
			ksyMediaPlayer.reset();
	}

	/**
	 * Unlike release(boolean), this leaves the states, the texture and audio focus as they are.
	 */
	public void release() {
		if (ksyMediaPlayer != null) {
			ksyMediaPlayer.release();
			ksyMediaPlayer = null;
		}
		if (mSurface != null) {
			mSurface.release();
		}
		mSurface = null;
	}

	/**
	 * 检查Media Player是否处于PlayBackState
	 */
	protected boolean isInPlaybackState() {

		// The rule is: a player exists and the state is none of ERROR, IDLE or PREPARING.
		boolean openAndNotError = ksyMediaPlayer != null && mCurrentState != STATE_ERROR;
		boolean notIdle = openAndNotError && mCurrentState != STATE_IDLE;
		return notIdle && mCurrentState != STATE_PREPARING;

	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		Logger.info(TAG, "onSurfaceTextureAvailable ... ");
		// The texture's size is stored first. A later onPrepared overwrites it with the video size
		// through setVideoLayout.
		mSurfaceWidth = width;
		mSurfaceHeight = height;

		// A held texture wins. The freshly created one is released and the old one is reattached,
		// so a player still bound to it keeps drawing into the view. Only with no held texture is
		// the new one adopted.
		if (mSurfaceTexture != null) {
			surface.release();
			setSurfaceTexture(mSurfaceTexture);
		}
		if (mSurfaceTexture == null) {
			Log.e("eeff", "onSurfaceTextureAvailable mSurfaceTexture is null");
			mSurfaceTexture = surface;
		}

		Logger.info(TAG, "11 playConfig.getInterruptMode() ="+playConfig.getInterruptMode());

		switch (playConfig.getInterruptMode()){
			case 0:
				Logger.info(TAG, " onSurfaceTextureAvailable INTERRUPT_MODE_RELEASE_CREATE");
				// The ready listener opens the video (or, after completion, leaves it closed), so
				// the view does not reopen it itself. In mode 0 the listener must be set before the
				// texture first becomes available, because it is called without a null check.
				mOnTextureViewReadyListener.onTextureViewReady();
				break;
			case 1:
				if (ksyMediaPlayer != null){
					Logger.info(TAG, " onSurfaceTextureAvailable INTERRUPT_MODE_PAUSE_RESUME mSurface ="+mSurface);
					// Mode 1 keeps the existing player and only points it at a Surface built on
					// the current texture.
					Surface surfaceBefore = mSurface;
					mSurface = new Surface(mSurfaceTexture);
					ksyMediaPlayer.setSurface(mSurface);
					if (surfaceBefore != null) {
						surfaceBefore.release();
					}
				}else{
					// With no player in mode 1, the Surface is built on the callback's texture.
					// The next openVideo releases it and builds its own.
					mSurface = new Surface(surface);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		// Size changes are only stored; the hook called next is empty.
		mSurfaceWidth = width;
		mSurfaceHeight = height;
		onParentSurfaceTextureSizeChanged(surface, width, height);
	}

	private void onParentSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		Logger.info(TAG, "MediaPlayerTextureVideoView onSurfaceTextureDestroyed ");
		this.mSurfaceTextureDestroyed = true;
		if (mCurrentState == STATE_PAUSED) {
			// This records that playback was paused when the texture went away.
			mNeedPauseAfterLeave = true;
		}

		Logger.error(TAG, "22 playConfig.getInterruptMode() ="+playConfig.getInterruptMode());

		switch (playConfig.getInterruptMode()){
			case 0:
				Logger.info(TAG, "MediaPlayerTextureVideoView onSurfaceTextureDestroyed Release");
				// Also clears the target state, so a pause wish is lost. Only
				// mNeedPauseAfterLeave, set above, keeps that fact.
				release(true);
				break;
			case 1:
				Logger.info(TAG, "MediaPlayerTextureVideoView onSurfaceTextureDestroyed Pause");
				break;
			default:
				break;
		}

		// Returning false keeps the held texture alive after the view lets go of it, so
		// onSurfaceTextureAvailable can reattach it. Once release(true) has cleared
		// mSurfaceTexture, true lets the view free it instead.
		return mSurfaceTexture != null ? false : true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/**
	 * The argument must be one of this class's ORIENTATION_ constants, not a Configuration value.
	 * Fullscreen layout is reapplied in every case.
	 */
	public void setOrientationMode(int screenOrientation) {
		switch (screenOrientation) {
		case ORIENTATION_PORTRAIT:
			mOrientation = ORIENTATION_PORTRAIT;

			break;
		case ORIENTATION_HORIZON:
			mOrientation = ORIENTATION_HORIZON;
			break;
		}
		// The relayout runs even for an unrecognised argument, which keeps the previous
		// orientation. While the video size is unknown, the call only records the mode.
		setVideoLayout(MOVIE_RATIO_MODE_FULLSCREEN);

	}
}
