package com.belvavik.application;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

/**
 * Launcher: a GL surface whose renderer reads the GPU strings into EngineGPUInfo, then goes on to
 * the downloader.
 */
public class EngineGPUDetectActivity extends Activity {
    static final String logTag = "EngineGPUDetectActivity";

    private GLSurfaceView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = new GLSurfaceView( this );
        view.setRenderer( new EngineGPUDetectRenderer( this ) );
        setContentView( view );
    }

    @Override
    protected void onPause() {
        super.onPause();
        view.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        view.onResume();
    }

    /**
     * Called by the renderer on the GL thread.
     */
    void launchApp() {
        runOnUiThread( new Runnable() {
            @Override
            public void run() {
                startActivity( new Intent( EngineGPUDetectActivity.this, EngineDownloaderActivity.class ) );
                finish();
            }
        } );
    }
}
