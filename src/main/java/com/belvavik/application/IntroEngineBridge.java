/*
 * EngineBridge implementation that ignores input, resize and lifecycle calls and renders an intro
 * instead. init records the activity and GL thread, builds the QuadRenderer and requests a new GL
 * configuration. run then loops forever: it checks GL state, draws a frame, and handles the swap
 * result. Each frame updates and renders a video in a small rectangle, clears the screen to blue
 * and draws a green quad.
 */
package com.belvavik.application;

import android.content.res.AssetManager;
import android.util.Log;

import javax.microedition.khronos.opengles.GL10;

public final class IntroEngineBridge implements EngineBridge {
	private static final String TAG = "EngineJavaFromInterface";
	private EngineJNIActivity activity;
	private EngineJNIGLThread glThread;
	private QuadRenderer quadRenderer;
	
	@Override
	public void reset() {
		
	}
	private EngineJNIVideo video;
	/**
	 * The first call only creates and initialises the video; later calls update and render it.
	 * Because video is assigned before init, a failed init still leads to update and render on
	 * later frames.
	 */
	private void drawIntro(GL10 gl) {
		if(video == null){
			video = activity.createVideo();
			Log.d(TAG, "mGLThread.mVideo = mActivity.createVideo(); done ");
			try {
				Log.d(TAG, "mGLThread.mVideo.init(intro.mp4, 1.0f); start");
				video.init("intro.mp4", 1.0f);
				Log.d(TAG, "mGLThread.mVideo.init(intro.mp4, 1.0f); done");
			} catch (Exception e) {
				e.printStackTrace();
			}		
		}else{
			try {
				video.update();		
				video.render(10, 10, 200, 200);
			} catch (Exception e) {
				e.printStackTrace();
			}		
		}
		
		
		gl.glClearColor(0, 0, 1, 0);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// The quad, moved to z = -2, lies between the near plane at 1 and the far plane at 10, so
		// it is not clipped.
		gl.glFrustumf(-1.7655172f, 1.7655172f, -1.0f, 1.0f, 1.0f, 10.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glTranslatef(0.0f, 0.0f, -2.0f);
		getQuadRenderer().draw(gl);
	}
	
	@Override
	public void setOrientation(int orientation) {				
	}
	@Override
	public void queueMotionEvent(int action, float x, float y, float force, int pointerId) {
		
	}
	@Override
	public void resize(int width, int height) {
		
	}
	@Override
	public void queueKeyEvent(int keyCode, int action, int unicodeChar) {
		
	}
	
	@Override
	public void idle(boolean surfaceAvailable) {		
	}
	@Override
	public boolean init(EngineJNIActivity activity,
			EngineJNIGLThread glThread, AssetManager assetManager,
			String dataPath, String obbPath) {
		
		this.activity = activity;
		this.glThread = glThread;
		quadRenderer = new QuadRenderer(this);
		this.glThread.changeGLConfig(1, true, true, 0, 0);
		return true;
	}
	@Override
	public void run() {		
		Log.d(TAG, "start processEvents() 1-st time");
		try {
			Log.d(TAG, "while(true)");
			while(true) {						
				glThread.checkGLState();
				drawIntro(activity.inputView.getGl());
				activity.inputView.handleSwapResult();				
			}
		}finally{
			synchronized (glThread.lock) {
				glThread.releaseSurface();
				glThread.releaseGLContext();
			}
		}		
	}
	@Override
	public void setInputEnabled(boolean inputEnabled) {
		
	}
	@Override
	public void done() {
		
	}
	@Override
	public void setPause(boolean pause) {
		
	}
	@Override
	public void invalidateGraphicsDeviceObjects() {
		
	}
	@Override
	public void setActive(boolean active) {
		
	}
	public void setVideoPath(String videoPath){		
	}
	public QuadRenderer getQuadRenderer() {
		return quadRenderer;
	}
	
	

}
