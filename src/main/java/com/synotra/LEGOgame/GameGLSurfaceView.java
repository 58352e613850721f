/*
 * Runs the game in a GLSurfaceView whose GLES 2 renderer hands surface creation, resizing and
 * every frame to the engine. Touch events are copied out of the MotionEvent on the UI thread and
 * queued to the GL thread. The nested GameVideoPlayer keeps static state for one video at a time:
 * setActivityContext, setActivity and setGLView must run before createVideoWindow and playVideo,
 * which read those fields. playVideo works on the UI thread and shows the hidden TextureView
 * overlay. stopVideo releases the player and hides the overlay again at the end of a video, on
 * back, or before the next video.
 */
package com.synotra.LEGOgame;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.wb.goog.legojurassicworld.GameActivity;

import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's view: a GLES 2 surface whose renderer and touch input are handed to the engine.
 */
public class GameGLSurfaceView extends GLSurfaceView
{
	private static String TAG = "TTF-GameGLSurfaceView";

	private static Activity mActivity = null;

	public GameGLSurfaceView(Context context)
	{
		super(context);
		// Must come before setRenderer, because GLSurfaceView only honours the client version when
		// it is set before the renderer.
		setEGLContextClientVersion(2);
		// The renderer's callbacks run on the GL thread, so these engine calls share that thread
		// with the touch events queued in onTouchEvent.
		setRenderer(new Renderer()
		{
			public void onSurfaceCreated(GL10 gl, EGLConfig config)
			{
				Fusion.nativeSurfaceCreated();
			}

			public void onSurfaceChanged(GL10 gl, int width, int height)
			{
				Fusion.nativeSurfaceChanged(width, height);
			}

			public void onDrawFrame(GL10 gl)
			{
				Fusion.nativeDrawFrame();
			}
		});
	}

	public static void setActivity(Activity a)
	{
		mActivity = a;
		Log.d(TAG, "setActivity() = " + mActivity);
	}

	// Hands every pointer of the event to the engine on the GL thread
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Everything is copied now because the MotionEvent is recycled after this method returns
		// and cannot be read later on the GL thread. Example: a second finger going down gives
		// ACTION_POINTER_DOWN with actionIndex 1 and two slots in each array.
		final int action = event.getActionMasked();
		final int actionIndex = event.getActionIndex();
		final int count = event.getPointerCount();
		final int[] pointerIds = new int[count];
		final float[] xs = new float[count];
		final float[] ys = new float[count];

		for (int i = 0; i < count; i++)
		{
			pointerIds[i] = event.getPointerId(i);
			xs[i] = event.getX(i);
			ys[i] = event.getY(i);
		}

		// queueEvent runs the runnable on the GL thread, so touches reach the engine in order
		// between frames and never while a frame is being drawn.
		queueEvent(new Runnable()
		{
			public void run()
			{
				Fusion.nativeTouchEvent(action, actionIndex, pointerIds, xs, ys);
			}
		});
		// Returning true consumes every event, including ACTION_DOWN, which keeps the rest of the
		// gesture coming to this view.
		return true;
	}

	/**
	 * Plays the engine's videos on a TextureView laid over the game view.
	 */
	public static class GameVideoPlayer
	{
		/**
		 * All fields are static, so there is one player and one overlay per process; a second
		 * createVideoWindow replaces mVideoView.
		 */
		private static Context mContext;
		private static Activity mActivity;
		private static GLSurfaceView mGLView;
		private static TextureView mVideoView;
		private static MediaPlayer mPlayer;

		public static void setActivityContext(Context context)
		{
			mContext = context;
		}

		public static void setActivity(Activity activity)
		{
			mActivity = activity;
		}

		public static void setGLView(GLSurfaceView view)
		{
			mGLView = view;
		}

		// The overlay stays hidden until a video plays
		public static TextureView createVideoWindow(Activity activity)
		{
			// Reads mContext and mGLView, so setActivityContext and setGLView must have run first,
			// and mGLView must already have layout params for the copy made below.
			mVideoView = new TextureView(mContext);
			mVideoView.setVisibility(View.GONE);
			mVideoView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener()
			{
				public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height)
				{
					// The texture can become ready after playVideo has made the player, and this
					// attaches it then; when the texture was ready first, playVideo attaches it
					// itself.
					if (mPlayer != null)
						mPlayer.setSurface(new Surface(texture));
				}

				public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height)
				{
				}

				public boolean onSurfaceTextureDestroyed(SurfaceTexture texture)
				{
					// Returning true lets the TextureView release the SurfaceTexture itself.
					return true;
				}

				public void onSurfaceTextureUpdated(SurfaceTexture texture)
				{
				}
			});
			// Laid over the game view, with the same size
			activity.addContentView(mVideoView, new ViewGroup.LayoutParams(mGLView.getLayoutParams()));
			return mVideoView;
		}

		// Called by the engine, from any thread, to play the video file at path
		public static void playVideo(final String path)
		{
			// The player and the overlay are touched only on the UI thread, which orders this
			// runnable against the player listeners that also run there.
			mActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					// Any earlier video is released first, so at most one player exists at a time.
					stopVideo();
					mPlayer = new MediaPlayer();
					try
					{
						mPlayer.setDataSource(path);
					}
					catch (IOException e)
					{
						Log.e(TAG, "playVideo() cannot open " + path + ": " + e);
						// A source that cannot be opened leaves no player and the overlay hidden
						// by stopVideo, and no error reaches the engine.
						mPlayer.release();
						mPlayer = null;
						return;
					}

					// When the texture is not ready yet, onSurfaceTextureAvailable attaches it
					// later.
					if (mVideoView.isAvailable())
						mPlayer.setSurface(new Surface(mVideoView.getSurfaceTexture()));

					// Playback starts only once asynchronous preparation finishes, and the
					// activity is put back into full screen at that point.
					mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
					{
						public void onPrepared(MediaPlayer player)
						{
							player.start();
							((GameActivity) mActivity).SetFullScreenMode();
						}
					});
					// At the end of the video the player is released and the overlay hidden,
					// giving the screen back to the game view.
					mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
					{
						public void onCompletion(MediaPlayer player)
						{
							stopVideo();
						}
					});
					mVideoView.setVisibility(View.VISIBLE);
					// prepareAsync keeps the UI thread free; the prepared listener above starts
					// playback.
					mPlayer.prepareAsync();
				}
			});
		}

		public static void backButtonPressed()
		{
			// Back stops only a video that is playing; a video that is still preparing is left
			// running.
			if (mPlayer != null && mPlayer.isPlaying())
				stopVideo();
		}

		private static void stopVideo()
		{
			// Each step checks for null, so this may run when no video has played or after the
			// player is already released.
			if (mPlayer != null)
			{
				// release() also stops a playing video
				mPlayer.release();
				mPlayer = null;
			}
			if (mVideoView != null)
				mVideoView.setVisibility(View.GONE);
		}
	}
}
