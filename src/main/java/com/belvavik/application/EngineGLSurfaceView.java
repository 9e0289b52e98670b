/*
 * SurfaceView that owns the EGL state for a render thread and passes input on to the engine.
 * initEGL picks a config and creates the context, createSurface binds a window surface for the
 * holder and makes the context current, and handleSwapResult presents each frame and reports
 * context loss or swap errors to the thread. destroySurface and terminateEGL release the surface,
 * then the context and display. The egl, display, config, context and surface fields are shared by
 * all these calls, so initEGL must have set them before createSurface or createContext runs.
 * Holder lifecycle callbacks go to the GL thread; key, touch and soft-keyboard input go to the
 * activity's engine.
 */
package com.belvavik.application;

import android.content.Context;
import android.opengl.EGL14;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public class EngineGLSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String logTag = "EngineGLJNIView";

    private EngineJNIGLThread glThread;
    private EngineJNIActivity activity;
    private EGL10 egl;
    private EGLDisplay eglDisplay;
    private EGLConfig eglConfig;
    private EGLContext eglContext;
    private EGLSurface eglSurface;
    /**
     * GLES major version from the GLConfig, stored by initEGL and passed to createContext as the
     * client version.
     */
    private int glVersion;

    public EngineGLSurfaceView(Context context, EngineJNIGLThread glThread) {
        super(context);

        this.glThread = glThread;
        // The activity is taken from the thread so the input handlers can reach its engine.
        activity = this.glThread.getActivity();

        // Registers this view for surfaceCreated, surfaceChanged and surfaceDestroyed;
        // removeSurfaceCallback undoes this.
        getHolder().addCallback(this);

        setId(123);
    }

    // OpenGL code - begin

    private int getConfigAttrib(EGL10 egl, EGLDisplay eglDisplay, EGLConfig eglConfig, int attribute, int defaultValue) {
        // When the query fails, defaultValue is returned, so callers that pass 0 treat an
        // unreadable attribute as 0.
        int[] value = new int[1];
        if (egl.eglGetConfigAttrib(eglDisplay, eglConfig, attribute, value)) {
            return value[0];
        }
        return defaultValue;
    }

    private EGLConfig chooseConfig(EGL10 egl, EGLDisplay eglDisplay, EGLConfig[] eglConfigs, int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize) {
        // Returns the first config whose depth and stencil sizes are at least the requested ones
        // and whose colour sizes match exactly, or null if none does. For example, a request for
        // 8/8/8/0 with depth 16 rejects an 8/8/8/8 config even when its depth is 24.
        for (EGLConfig eglConfig : eglConfigs) {
            int d = getConfigAttrib(egl, eglDisplay, eglConfig, EGL10.EGL_DEPTH_SIZE, 0);
            int s = getConfigAttrib(egl, eglDisplay, eglConfig, EGL10.EGL_STENCIL_SIZE, 0);
            if ((d >= depthSize) && (s >= stencilSize)) {
                int r = getConfigAttrib(egl, eglDisplay, eglConfig, EGL10.EGL_RED_SIZE, 0);
                int g = getConfigAttrib(egl, eglDisplay, eglConfig, EGL10.EGL_GREEN_SIZE, 0);
                int b = getConfigAttrib(egl, eglDisplay, eglConfig, EGL10.EGL_BLUE_SIZE, 0);
                int a = getConfigAttrib(egl, eglDisplay, eglConfig, EGL10.EGL_ALPHA_SIZE, 0);
                if ((r == redSize) && (g == greenSize) && (b == blueSize) && (a == alphaSize)) {
                    return eglConfig;
                }
            }
        }
        return null;
    }

    private void logConfig(EGL10 egl, EGLDisplay eglDisplay, EGLConfig eglConfig) {
        Log.d(logTag, "    RED_SIZE = " + getConfigAttrib(egl, eglDisplay, eglConfig, EGL10.EGL_RED_SIZE, 0));
        Log.d(logTag, "    GREEN_SIZE = " + getConfigAttrib(egl, eglDisplay, eglConfig, EGL10.EGL_GREEN_SIZE, 0));
        Log.d(logTag, "    BLUE_SIZE = " + getConfigAttrib(egl, eglDisplay, eglConfig, EGL10.EGL_BLUE_SIZE, 0));
        Log.d(logTag, "    ALPHA_SIZE = " + getConfigAttrib(egl, eglDisplay, eglConfig, EGL10.EGL_ALPHA_SIZE, 0));
        Log.d(logTag, "    DEPTH_SIZE = " + getConfigAttrib(egl, eglDisplay, eglConfig, EGL10.EGL_DEPTH_SIZE, 0));
        Log.d(logTag, "    STENCIL_SIZE = " + getConfigAttrib(egl, eglDisplay, eglConfig, EGL10.EGL_STENCIL_SIZE, 0));
    }

    private int swapBuffers() {
        // On failure this returns the code from eglGetError, otherwise EGL_SUCCESS, for
        // handleSwapResult to dispatch on.
        if (!egl.eglSwapBuffers(eglDisplay, eglSurface)) {
            return egl.eglGetError();
        } else {
            return EGL10.EGL_SUCCESS;
        }
    }

    /**
     * Replaces any current window surface with one for holder and makes the context current on it.
     * Returns the context's GL, or null if the surface could not be created. Throws if egl,
     * display or config are unset, or if making the context current fails.
     */
    public GL createSurface(SurfaceHolder holder) {
        GL gl = null;

        Log.w("EglHelper", "createSurface()  tid=" + Thread.currentThread().getId());

        // Check preconditions.
        if (egl == null) {
            throw new RuntimeException("egl not initialized");
        }
        if (eglDisplay == null) {
            throw new RuntimeException("eglDisplay not initialized");
        }
        if (eglConfig == null) {
            throw new RuntimeException("mEglConfig not initialized");
        }

        // The old surface is unbound before it is destroyed, so the context is no longer current
        // on it at that point.
        if ((eglSurface != null) && (eglSurface != EGL10.EGL_NO_SURFACE)) {

            /*
             * Unbind and destroy the old EGL surface, if
             * there is one.
             */
            egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE,
                    EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            egl.eglDestroySurface(eglDisplay, eglSurface);
        }

        /*
         * Create an EGL surface we can render into.
         */
        eglSurface = null;
        // The field was set to null just before, so an IllegalArgumentException, which is only
        // logged, leaves it null and leads into the failure branch below.
        try {
            eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, holder, null);
        } catch (IllegalArgumentException ex) {
            Log.e(logTag, "eglCreateWindowSurface", ex);
        }

        if ((eglSurface == null) || (eglSurface == EGL10.EGL_NO_SURFACE)) {
            // On failure only EGL_BAD_NATIVE_WINDOW gets its own log line; for any other error
            // code, null is returned without a log.
            int error = egl.eglGetError();
            if (error == EGL10.EGL_BAD_NATIVE_WINDOW) {
                Log.e("EglHelper", "createWindowSurface returned EGL_BAD_NATIVE_WINDOW.");
            }
        } else {
            /*
             * Before we can issue GL commands, we need to make sure
             * the context is current and bound to a surface.
             */
            if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
                throw new RuntimeException("eglMakeCurrent");
            }

            gl = eglContext.getGL();
        }

        return gl;
    }

    public void removeSurfaceCallback() {
        getHolder().removeCallback(this);
    }

    /**
     * Picks an EGL config matching glConfig and creates the context. Returns false when no config
     * matches or no context can be created; exceptions are logged together with their stack trace.
     */
    public boolean initEGL(GLConfig glConfig) {
        Log.d(logTag, "initEGL");

        int[] versions = new int[2];
        EGLConfig[] eglConfigs;
        EGLConfig eglConfig = null;

        Log.d(logTag, "Starting up OpenGL ES " + glConfig.getGlesVersion());

        try {
            EGL10 egl = (EGL10) EGLContext.getEGL();
            EGLDisplay eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

            egl.eglInitialize(eglDisplay, versions);

            // A GLES version of 2 asks for ES2-renderable configs; any other version asks for ES1.
            int renderableType = glConfig.getGlesVersion() == 2 ? EGL14.EGL_OPENGL_ES2_BIT : EGL14.EGL_OPENGL_ES_BIT;

            int red, green, blue, alpha;

            // Each colour combination maps to fixed channel sizes. For example, opaque true colour
            // asks for 8/8/8 and no alpha, and neither asks for 4/4/4/4. chooseConfig later
            // requires these exact sizes.
            if (glConfig.isTrueColor()) {
                if (glConfig.isOpaque()) {
                    red = 8;
                    green = 8;
                    blue = 8;
                    alpha = 0;
                } else {
                    red = 8;
                    green = 8;
                    blue = 8;
                    alpha = 8;
                }
            } else {
                if (glConfig.isOpaque()) {
                    red = 5;
                    green = 6;
                    blue = 5;
                    alpha = 0;
                } else {
                    red = 4;
                    green = 4;
                    blue = 4;
                    alpha = 4;
                }
            }

            // Key/value pairs ending in EGL_NONE. eglChooseConfig treats the sizes as minimums,
            // which is why chooseConfig later demands exact colour sizes.
            int[] configAttrs = {
                    EGL10.EGL_RED_SIZE, red,
                    EGL10.EGL_GREEN_SIZE, green,
                    EGL10.EGL_BLUE_SIZE, blue,
                    EGL10.EGL_ALPHA_SIZE, alpha,
                    EGL10.EGL_DEPTH_SIZE, glConfig.getDepthSize(),
                    EGL10.EGL_STENCIL_SIZE, glConfig.getStencilSize(),
                    EGL10.EGL_RENDERABLE_TYPE, renderableType,
                    EGL10.EGL_NONE
            };

            // The first call, with a null array, only counts the matching configs so that the
            // array below can be sized; zero matches returns false.
            int[] numConfigs = new int[1];
            if (!egl.eglChooseConfig(eglDisplay, configAttrs, null, 0, numConfigs)
                    || (numConfigs[0] == 0)) {
                Log.e(logTag, "No EGL config available");
                return false;
            }

            eglConfigs = new EGLConfig[numConfigs[0]];
            if (!egl.eglChooseConfig(eglDisplay, configAttrs, eglConfigs, eglConfigs.length, numConfigs)) {
                Log.e(logTag, "No EGL config available");
                return false;
            }

            Log.d(logTag, "Available OpenGL configs begin:");
            for (int i = 0; i < eglConfigs.length; i++) {
                Log.d(logTag, "  config = " + i);
                logConfig(egl, eglDisplay, eglConfigs[i]);
            }
            Log.d(logTag, "Available OpenGL configs end");

            // If no config has the exact colour sizes, the first config that eglChooseConfig
            // returned is used instead.
            eglConfig = chooseConfig(egl, eglDisplay, eglConfigs, red, green, blue, alpha, glConfig.getDepthSize(), glConfig.getStencilSize());
            if (eglConfig == null) {
                Log.e(logTag, "No EGL config chosen, setting to the first one");
                eglConfig = eglConfigs[0];
            }

            Log.d(logTag, "EGL chosen config:");
            logConfig(egl, eglDisplay, eglConfig);

            // The fields are stored only once a config is found and before createContext, which
            // reads egl, eglDisplay, eglConfig and glVersion.
            this.egl = egl;
            this.eglDisplay = eglDisplay;
            this.eglConfig = eglConfig;
            this.glVersion = glConfig.getGlesVersion();

            if (!createContext()) {
                return false;
            }

            // Cleared so createSurface does not try to destroy a surface left over from an
            // earlier display.
            eglSurface = null;
        } catch (Exception err) {
            Log.w(logTag, "" + err);
            StackTraceElement[] elements = err.getStackTrace();
            for (StackTraceElement element : elements) {
                Log.w(logTag, element.toString());
            }
        }

        return true;
    }

    /**
     * Creates a context on the stored display and config, with glVersion as the client version and
     * no shared context. Returns false when EGL gives back EGL_NO_CONTEXT. Needs initEGL to have
     * set egl, eglDisplay and eglConfig first.
     */
    public boolean createContext() {
        boolean result = false;

        Log.d(logTag, "createEGLContext()");

        int[] contextAttrs = {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, glVersion,
                EGL10.EGL_NONE
        };

        eglContext = egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, contextAttrs);
        if (eglContext == EGL10.EGL_NO_CONTEXT) {
            Log.e(logTag, "Couldn't create context");
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Presents the frame and routes the result: success does nothing, EGL_CONTEXT_LOST calls
     * onContextLost on the GL thread, and any other error code goes to onSwapError.
     */
    public void handleSwapResult() {
        int swapResult = swapBuffers();
        switch (swapResult) {
            case EGL10.EGL_SUCCESS:
                break;
            case EGL11.EGL_CONTEXT_LOST:
                Log.d(logTag, "egl surface lost tid=" + glThread.getId());
                glThread.onContextLost();
                break;
            default:
                glThread.onSwapError(swapResult);
                break;
        }
    }

    /**
     * Unbinds everything first, then binds the stored surface and context again on the calling
     * thread.
     */
    public void makeCurrent() {
        egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE,
                EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
    }

    /**
     * True only when a context is current on the calling thread and eglGetError does not report
     * EGL_CONTEXT_LOST; calling eglGetError also clears the pending error.
     */
    public boolean isContextValid() {
        return (egl.eglGetCurrentContext() != EGL10.EGL_NO_CONTEXT &&
                egl.eglGetError() != EGL11.EGL_CONTEXT_LOST);
    }

    /**
     * Unbinds before destroying, then clears the field so that a repeated call, or a later
     * createSurface, skips this teardown.
     */
    public void destroySurface() {
        Log.d(logTag, "destroySurface()");
        if ((eglSurface != null) &&
                (eglSurface != EGL10.EGL_NO_SURFACE)) {
            egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
                    EGL10.EGL_NO_CONTEXT);
            egl.eglDestroySurface(eglDisplay, eglSurface);
            eglSurface = null;
        }
    }

    /**
     * Destroys the context before terminating the display, because eglDestroyContext needs that
     * display. The window surface is left to destroySurface. With egl set to null, a later
     * createSurface throws until initEGL runs again.
     */
    public void terminateEGL() {
        Log.d(logTag, "destroying GL context");
        if (eglContext != null) {
            egl.eglDestroyContext(eglDisplay, eglContext);
            eglContext = null;
        }
        if (eglDisplay != null) {
            egl.eglTerminate(eglDisplay);
            eglDisplay = null;
        }

        egl = null;
    }

    /**
     * Only valid while eglContext is non-null, that is, after createContext and before
     * terminateEGL.
     */
    public GL10 getGl() {
        return (GL10) eglContext.getGL();
    }

    // OpenGL code - end

    // InputConnection - begin

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        Log.d(logTag, "onCreateInputConnection");

        // Sets Done as the IME action and turns off the fullscreen extract UI; the returned
        // connection is not a full editor, targets this view and turns deletions into DEL key
        // events.
        outAttrs.actionId = EditorInfo.IME_ACTION_DONE;
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;

        return new EngineInputConnection(this, this, false);
    }

    // InputConnection - end

    // Input - begin

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Queues a press (state 1) with the key's Unicode character, or 0 if it has none. Every
        // key reaches the engine, including the volume keys that then go on to the default
        // handling.
        activity.engine.queueKeyEvent(keyCode, 1, event.getUnicodeChar());
        activity.notifyUserActivity();

        boolean isConsumed = false;
        // The volume keys go on to the default handling; all other keys are consumed here.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                break;
            default:
                isConsumed = true;
        }

        if (isConsumed) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
        // Only KEYCODE_UNKNOWN events, which carry a character string, are forwarded, as one press
        // per character; repeats of ordinary keys are consumed without reaching the engine.
        if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
            for (int i = 0; i < event.getCharacters().length(); i++) {
                activity.engine.queueKeyEvent(keyCode, 1, event.getCharacters().charAt(i));
            }
        }

        activity.notifyUserActivity();

        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releases are queued with state 0 and no character, and every release is consumed, volume
        // keys included.
        activity.engine.queueKeyEvent(keyCode, 0, 0);
        activity.notifyUserActivity();

        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        activity.notifyUserActivity();
        int pointerCount = event.getPointerCount();
        // The action value packs the pointer index into its upper bits and the action into the low
        // byte; for example, ACTION_POINTER_DOWN for a second finger gives index 1 and action 5.
        int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        // A multi-pointer MOVE reports every pointer, because one move event can shift them all;
        // other actions report only the pointer at pointerIndex, which is 0 for a plain MOVE.
        if ((action == MotionEvent.ACTION_MOVE) && (pointerCount > 1)) {
            for (int i = 0; i < pointerCount; i++) {
                int pointerId = event.getPointerId(i);
                float x = event.getX(i);
                float y = event.getY(i);
                float pressure = event.getPressure(i);
                // Pointer ids are sent plus one, so the first finger, with id 0, reaches the
                // engine as 1.
                activity.engine.queueMotionEvent(action, x, y, pressure, pointerId + 1);
            }
        } else {
            activity.engine.queueMotionEvent(action, event.getX(pointerIndex), event.getY(pointerIndex), event.getPressure(pointerIndex), event.getPointerId(pointerIndex) + 1);
        }

        // consume event
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d(logTag, "hasFocus = " + hasFocus);

        super.onWindowFocusChanged(hasFocus);
    }

    // Input - end

    // Callbacks from Activity - begin

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(logTag, "surfaceChanged called format = " + format + " width = " + width + " height = " + height);
        // Only the new size is passed on; the format is just logged.
        glThread.onSurfaceChanged(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Log.d(logTag, "surfaceCreated(SurfaceHolder holder)");
        glThread.onSurfaceCreated();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(logTag, "surfaceDestroyed(SurfaceHolder holder) isSurfaceValid = " + holder.getSurface().isValid());
        glThread.onSurfaceDestroyed();
    }

    // Callbacks from Activity - end
}
