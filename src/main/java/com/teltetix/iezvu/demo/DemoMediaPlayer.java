/*
 * Plays a URL on the phone with LibVLC, drawing into an optional TextureView and reporting
 * progress to the MediaPlayerStateListener taken from the builder. play stores the context and
 * then runs prepareVout, loadUrl and startPlayback, waiting for the texture's surface if it does
 * not exist yet. prepareVout creates LibVLC and the player on first use and attaches the view. VLC
 * events come back through VlcEventListener, which sets state and forwards times in seconds, while
 * onNewLayout resizes the view to the video's aspect ratio. disconnect releases LibVLC and the
 * player, and the next play builds them again.
 */
package com.teltetix.iezvu.demo;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.TextureView;
import android.view.ViewGroup;

import com.teltetix.androidkit.ezcast.MediaPlayerApi;
import com.teltetix.androidkit.ezcast.MediaPlayerApiBuilder;
import com.teltetix.utils.Logger;

import java.io.InputStream;
import java.util.ArrayList;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.VLCEvent;

public class DemoMediaPlayer extends DemoApi implements MediaPlayerApi, IVLCVout.Callback {
	private static final String TAG = DemoMediaPlayer.class.getSimpleName();
	/**
	 * Moved by the control methods and by the Playing event; it starts as UNKNOWN, which makes
	 * seek do nothing.
	 */
	private MediaPlayerApi.State state = MediaPlayerApi.State.UNKNOWN;
	private Context context;
	private MediaPlayer mediaPlayer;
	private LibVLC libVlc;
	private TextureView textureView;
    private Handler handler;
	private MediaPlayer.EventListener eventListener;
	private final MediaPlayerStateListener stateListener;
	private int videoWidth;
	private int videoHeight;

	public DemoMediaPlayer(MediaPlayerApiBuilder parameters) {
		super();
		this.context = null;
		this.handler = new Handler(Looper.getMainLooper());
		this.mediaPlayer = null;
		this.eventListener = new VlcEventListener();
		this.stateListener = parameters.getMediaPlayerStateListener();
	}

	@Override
	public void uploadSubtitle(InputStream subtitleInputStream,
			String subtitleExt) throws Exception {
	}

	@Override
	public MediaPlayerApi.State getState() {
		return state;
	}

	@Override
	public boolean pause() {
		// Pausing only applies while PLAYING, and the state moves to PAUSED even when no player
		// exists.
		if (MediaPlayerApi.State.PLAYING == state) {
			if(mediaPlayer != null){
				synchronized (mediaPlayer) {
					mediaPlayer.pause();
				}
			}
			state = MediaPlayerApi.State.PAUSED;
		}
		return true;
	}

	@Override
	public boolean resume() {
		// Unlike pause, resume calls play and sets PLAYING whatever the current state is.
		if(mediaPlayer != null){
			synchronized (mediaPlayer) {
				mediaPlayer.play();
			}
		}
		state = MediaPlayerApi.State.PLAYING;
		return true;
	}

	@Override
	public boolean increaseVolume() {
		// volume control is not supported
		return true;
	}

	@Override
	public boolean decreaseVolume() {
		// volume control is not supported
		return true;
	}

	@Override
	public boolean seek(int seconds) {
		// With an unknown length (0) the target is set as absolute milliseconds. Otherwise it is a
		// fraction of the length: 30 s into a 120000 ms video gives 30000 / 120000 = 0.25. The
		// method reports false in every case.
		if (mediaPlayer != null && state != MediaPlayerApi.State.UNKNOWN) {
            if(0L == mediaPlayer.getLength()){
                mediaPlayer.setTime(seconds*1000);
            }else{
                mediaPlayer.setPosition(seconds* 1000.0f / mediaPlayer.getLength());
            }
		}
		return false;
	}

	@Override
	public boolean stop() {
		// A repeated stop on an already stopped player is skipped.
		if (state != MediaPlayerApi.State.STOPPED) {
			if(mediaPlayer != null){
				synchronized (mediaPlayer) {
					mediaPlayer.stop();
				}
			}

			state = MediaPlayerApi.State.STOPPED;
		}
		return true;
	}

	@Override
	public boolean play(Context context, final String url, String mimeType,
			Long contentLength, String title) throws Exception {
		this.context = context;

		// A view whose surface is not ready yet delays setup until onSurfaceTextureAvailable; with
		// no view, or a ready surface, playback starts at once.
		if (textureView != null && textureView.getSurfaceTexture() == null) {
			textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
				@Override
				public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
					// Removing the listener first makes this deferred start run only once per play
					// call.
					textureView.setSurfaceTextureListener(null);
					prepareVout();
					loadUrl(url);
					startPlayback();
				}

				@Override
				public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
					// do nothing
				}

				@Override
				public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
					return false;
				}

				@Override
				public void onSurfaceTextureUpdated(SurfaceTexture surface) {
					// do nothing
				}
			});
		} else {
			prepareVout();
			loadUrl(url);
			startPlayback();
		}
		return true;
	}

	public void setTextureView(TextureView textureView) {
		this.textureView = textureView;

		// Attaches the new view right away when the player and the surface both exist; otherwise
		// prepareVout or the deferred start in play attaches it later.
		if (textureView != null && textureView.getSurfaceTexture() != null && mediaPlayer != null) {
			final IVLCVout vout = mediaPlayer.getVLCVout();
			if (vout != null && !vout.areViewsAttached()) {
				vout.setVideoView(textureView);
				vout.attachViews();
			}
		}
	}

	private void loadUrl(String url) {
		boolean tryHardwareDecoder = true;
		loadMedia(url, tryHardwareDecoder);
	}

    private void loadMedia(String path, boolean tryHardwareDecoder){
    	Media media ;
    	// Network schemes are parsed as a Uri, and anything else is treated as a local file path.
    	if (path.startsWith("http") || path.startsWith("rtsp")
                || path.startsWith("mms")) {
            media = new Media(libVlc, Uri.parse(path));
        } else {
            media = new Media(libVlc, path);
        }
       
        // Any path containing "mov" or "mts", in any case and anywhere in the string, is decoded
        // in software; loadUrl always passes true for tryHardwareDecoder.
        if (!tryHardwareDecoder || path.toLowerCase().contains("mov") || path.toLowerCase().contains("mts")){
            media.setHWDecoderEnabled(false, false);
        }
        
        mediaPlayer.setMedia(media);
        // The local Media reference is released once it has been handed to the player.
        media.release();        
    }
	private void startPlayback() {
		try {
			mediaPlayer.play();
        } catch (Exception e) {
        	Logger.error(TAG, "Play fail", e);
        }
	}

	/**
	 * initPlayer has to run first because the video output comes from the player. The callback
	 * registration is what delivers onNewLayout and the surface events.
	 */
	private void prepareVout() {
		initPlayer();
		if (textureView != null && !mediaPlayer.getVLCVout().areViewsAttached()) {
			final IVLCVout vout = mediaPlayer.getVLCVout();
			vout.setVideoView(textureView);
			vout.addCallback(this);
			vout.attachViews();
		}
	}

	/**
	 * LibVLC needs the context stored by play. Both objects are created only once and then reused
	 * until releasePlayer clears them.
	 */
	private void initPlayer() {
		if (libVlc == null) {
			final ArrayList<String> options = new ArrayList<String>();
			options.add("--aout=opensles");
			options.add("--audio-time-stretch"); // time stretching
			libVlc = new LibVLC(context, options);
		}
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer(libVlc);
			mediaPlayer.setEventListener(eventListener);
		}
	}
	
	@Override
	public void disconnect() {
		// stop playing
		this.releasePlayer();
	}

    /**
     * A player that was never initialised returns early. Otherwise the views are detached, LibVLC
     * is released, the stored size is reset, and the player is stopped and released.
     */
    private void releasePlayer() {
        if (libVlc == null)
            return;
        context = null;
        final IVLCVout vout = mediaPlayer.getVLCVout();
        vout.removeCallback(this);
        vout.detachViews();
        libVlc.release();
        libVlc = null;

        videoWidth = 0;
        videoHeight = 0;
        
        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;
    }
    
    @Override
	public void onNewLayout(IVLCVout vout, int width, int height,
			int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
		// A layout with a zero dimension carries no usable size and is ignored.
		if (width * height == 0)
            return;
        // store video size
        videoWidth = width;
        videoHeight = height;
        updateVideoLayout(videoWidth, videoHeight);
        
        // Reattaches the view if it was detached, for example after onSurfacesDestroyed.
        if(!vout.areViewsAttached()){
        	vout.setVideoView(textureView);
        	vout.attachViews();
        }
	}

	@Override
	public void onSurfacesCreated(IVLCVout vout) {
		
	}

	@Override
	public void onSurfacesDestroyed(IVLCVout vout) {
		// Detaching here leaves the output free for setTextureView or onNewLayout to attach again.
		vout.removeCallback(this);
        vout.detachViews();
	}

	@Override
	public void onHardwareAccelerationError(IVLCVout vlcVout) {
		Logger.warn(TAG, "Error with hardware acceleration");
	}
	
	/**
	 * Fits the video inside the screen while keeping its aspect ratio. For a 1080x1920 portrait
	 * screen and 1920x1080 video, the screen ratio of 0.5625 is below 1.78, so the width stays
	 * 1080 and the height becomes (int)(1080 / 1.78) = 607.
	 */
	private void updateVideoLayout(final int width, final int height) {
		videoWidth = width;
		videoHeight = height;
        // A dimension product of 1 or less, or a missing view, leaves the layout unchanged.
        if (videoWidth * videoHeight <= 1 || textureView == null)
            return;
        
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
		
        // swap the screen dimensions so that they match the current orientation
        boolean isPortrait = context.getResources().getConfiguration().orientation ==
				Configuration.ORIENTATION_PORTRAIT;
        // Display metrics can report dimensions that disagree with the orientation, so they are
        // swapped to match it before the ratio is taken.
        if (screenWidth > screenHeight && isPortrait || screenWidth < screenHeight
				&& !isPortrait) {
            int i = screenWidth;
            screenWidth = screenHeight;
            screenHeight = i;
        }

		float videoAspectRatio = (float) videoWidth / (float) videoHeight;
		int frameWidth = screenWidth;
		int frameHeight = screenHeight;
		float windowAspectRatio = (float) frameWidth / (float) frameHeight;
		if (windowAspectRatio < videoAspectRatio)
			frameHeight = (int) (frameWidth / videoAspectRatio);
		else
			frameWidth = (int) (frameHeight * videoAspectRatio);

        ViewGroup.LayoutParams lp = textureView.getLayoutParams();
        lp.width  = frameWidth;
        lp.height = frameHeight;
        textureView.setLayoutParams(lp);
        textureView.invalidate();
	}
	
	private class VlcEventListener implements MediaPlayer.EventListener {
		@Override
		public void onEvent(VLCEvent event) {
			dispatchEvent((MediaPlayer.Event)event);
		}

		public void dispatchEvent(MediaPlayer.Event event) {

			// Player times are in milliseconds and are divided by 1000 before reaching the
			// listener. EndReached is reported as a stop with cause REMOTE, and Playing sets the
			// state and reports both start and duration.
			switch (event.type) {
			case MediaPlayer.Event.PositionChanged:
				stateListener.mediaPlayerTimeDidChange(DemoMediaPlayer.this, mediaPlayer.getTime()/1000);
				break;
			case MediaPlayer.Event.EndReached:
				stateListener.mediaPlayerDidStop(DemoMediaPlayer.this, Cause.REMOTE);
				break;
			case MediaPlayer.Event.Playing:
				state = State.PLAYING;
				stateListener.mediaPlayerDidStart(DemoMediaPlayer.this);
				stateListener.mediaPlayerDurationIsReady(DemoMediaPlayer.this, mediaPlayer.getLength() / 1000);
				break;
			default:
				break;
			}
		}
	}
}
