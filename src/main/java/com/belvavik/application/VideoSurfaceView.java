/*
 * Surface view for video playback that sizes itself to the video. Once both video dimensions are
 * non-zero, onMeasure asks the EngineJNIVideo to update its layout and then takes its width and
 * height. While either dimension is zero it falls back to the standard measurement.
 */
package com.belvavik.application;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceView;

public class VideoSurfaceView extends SurfaceView {


    private EngineJNIVideo video;
    private static String tag = "EngineVideoView";

    public VideoSurfaceView(EngineJNIVideo video, Context context)
    {
        super(context);
        this.video = video;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (video.getVideoWidth() != 0 && video.getVideoHeight() != 0)
        {
            video.updateLayout();
            setMeasuredDimension(video.getVideoWidth(), video.getVideoHeight());
        }
        else
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // Logs each focus change under the EngineVideoView tag before the default handling.
        Log.d(tag, "hasFocus = "+hasFocus);
        super.onWindowFocusChanged(hasFocus);
    }


}
