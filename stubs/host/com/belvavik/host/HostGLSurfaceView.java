package com.belvavik.host;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implements;

/**
 * A GLSurfaceView gets the same holder as any SurfaceView (HostSurfaceView) and otherwise runs its
 * own code: its GL thread and renderer work on the host's EGL. Without this shadow, Robolectric's
 * own one for GLSurfaceView is not a HostSurfaceView and the view cannot even be built.
 */
@Implements(GLSurfaceView.class)
public class HostGLSurfaceView extends HostSurfaceView {
}
