/*
 * Renderer that reads GPU information: when the surface is created it fills EngineGPUInfo from the
 * live GL context and then asks the activity to launch the app. Each frame only clears colour and
 * depth, and a resize sets the viewport to the whole surface.
 */
package com.belvavik.application;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class EngineGPUDetectRenderer implements GLSurfaceView.Renderer {
    final EngineGPUDetectActivity activity;

    EngineGPUDetectRenderer(EngineGPUDetectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
    }

    public void initGpuInfo(GL10 gl) {
        // initialize keeps any instance that already exists, so a second surface creation does not
        // read the GPU again but still calls launchApp.
        EngineGPUInfo.initialize(gl);

        activity.launchApp();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.d(EngineGPUDetectActivity.logTag, "onSurfaceCreated");

        initGpuInfo(gl);
    }
}
