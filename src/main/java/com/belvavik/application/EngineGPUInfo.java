/*
 * Finds out which compressed texture formats the GPU supports by searching the GL extension
 * string, and keeps the result in a single lazily created instance. initialize builds it from a
 * live GL10. If getSupportedFormats runs first, it creates a temporary offscreen EGL context just
 * to read the vendor, renderer and extension strings, then releases it. Each format is one bit in
 * a mask, and parseTextureFormat and formatToName convert between flags and short names.
 */
package com.belvavik.application;

import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class EngineGPUInfo {
	private static final String logTag = "EngineGPUInfo";

    public static final int TEXTURE_FORMAT_NONE = 0;
    /**
     * Each format has its own bit, so a device's support fits in one int mask; for example, ETC1
     * plus PVR is 4 | 1 = 5.
     */
    public static final int TEXTURE_FORMAT_PVR = 0x00000001;
    public static final int TEXTURE_FORMAT_DDS = 0x00000002;
    public static final int TEXTURE_FORMAT_ETC1 = 0x00000004;
    public static final int TEXTURE_FORMAT_ATC = 0x00000008;

	/**
	 * Created once, by whichever of initialize or getSupportedFormats runs first; later initialize
	 * calls keep that first instance.
	 */
	private static EngineGPUInfo instance;

	private int supportedFormats;
	private String extensions;
	private String vendor;
	private String renderer;

	private EngineGPUInfo(GL10 gl) {
		// A null gl means no context is at hand, so one is made offscreen. If that throws or
		// fails, the strings stay null and no formats are detected, giving a mask of 0.
		if (gl == null) {
			try {
				createOffscreenContext();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			queryStrings(gl);
		}

		detectSupportedFormats();
		logInfo();
	}

    public static int getSupportedFormats() {
        if (instance == null) {
            instance = new EngineGPUInfo(null);
        }
        return instance.supportedFormats;
	}

    /**
     * Accepts only the lowercase names pvr, dds, etc1, atc and none; anything else, including
     * null, throws.
     */
    public static int parseTextureFormat(String format) throws Exception {
        int result;
        if ("pvr".equals(format)) {
            result = TEXTURE_FORMAT_PVR;
        } else if ("dds".equals(format)) {
            result = TEXTURE_FORMAT_DDS;
        } else if ("etc1".equals(format)) {
            result = TEXTURE_FORMAT_ETC1;
        } else if ("atc".equals(format)) {
            result = TEXTURE_FORMAT_ATC;
        } else if ("none".equals(format)) {
            result = TEXTURE_FORMAT_NONE;
        } else {
            throw new Exception("Can't parse texture format '" + format + "'");
        }
        return result;
    }
	
	public static void initialize(GL10 gl) {
		if (instance == null) {
			instance = new EngineGPUInfo(gl);
		}
	}

	private void logInfo() {
		try {
			Log.i(logTag, "GL_VENDOR = " + vendor);
			Log.i(logTag, "GL_RENDERER = " + renderer);
			Log.i(logTag, "GL_EXTENSIONS = " + extensions);
            Log.i(logTag, "Supported texture formats = " + formatsToString(supportedFormats));
        } catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void queryStrings(GL10 gl) {
        extensions = gl.glGetString(GL10.GL_EXTENSIONS);
        vendor = gl.glGetString(GL10.GL_VENDOR);
        renderer = gl.glGetString(GL10.GL_RENDERER);
	}

	private boolean hasExtension(String extension) {
		// Substring search over the extension list; when the string was never read, every query is
		// false.
		if ((extensions != null) && (extensions.indexOf(extension) >= 0)) {
			return true;
		} else {
			return false;
		}
	}

    /**
     * Reverse of parseTextureFormat for single flags; a combined mask or an unknown value logs an
     * error and returns null.
     */
    public static String formatToName(int format) {
        String result;
        switch (format) {
            case TEXTURE_FORMAT_NONE:
                result = "none";
                break;
            case TEXTURE_FORMAT_PVR:
                result = "pvr";
                break;
            case TEXTURE_FORMAT_DDS:
                result = "dds";
                break;
            case TEXTURE_FORMAT_ETC1:
                result = "etc1";
                break;
            case TEXTURE_FORMAT_ATC:
                result = "atc";
                break;
            default:
                Log.e(logTag, "Unknown texture format '" + format + "'");
                result = null;
        }
        return result;
    }

	private void detectSupportedFormats() {
        // Starts from zero and ORs in one flag for each matching extension; DDS and ATC each
        // accept either of two extension names.
        supportedFormats = 0;
		if (hasExtension("GL_OES_compressed_ETC1_RGB8_texture")) {
            supportedFormats |= TEXTURE_FORMAT_ETC1;
        }
		if (hasExtension("GL_IMG_texture_compression_pvrtc")) {
            supportedFormats |= TEXTURE_FORMAT_PVR;
        }
		if (hasExtension("GL_EXT_texture_compression_s3tc") ||
		    hasExtension("GL_OES_texture_compression_S3TC")) {
            supportedFormats |= TEXTURE_FORMAT_DDS;
        }

		if (
            hasExtension("GL_AMD_compressed_ATC_texture") ||
				hasExtension("GL_ATI_texture_compression_atitc")) {
            supportedFormats |= TEXTURE_FORMAT_ATC;
        }
	}

	private void createOffscreenContext() {
		// Creates the display, config, context and pbuffer surface in that order, and each failure
		// releases whatever already exists, in reverse order, before returning.
		EGL10 egl = (EGL10) EGLContext.getEGL();
		EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		int[] version = new int[2];
		egl.eglInitialize(display, version);

		EGLConfig eglConfig = null;
		int[] configsCount = new int[1];
		// This empty attribute list accepts any config, of which only the first is used, and it
		// also gives the pbuffer its default size.
		int[] configSpec = new int[]{
				EGL10.EGL_NONE
		};
		EGLConfig[] eglConfigs = new EGLConfig[1];

		boolean created = egl.eglChooseConfig(display, configSpec, eglConfigs, 1, configsCount);
		if (!created) {
			Log.e(logTag, "eglChooseConfig failed");
			egl.eglTerminate(display);
			return;
		}

		eglConfig = eglConfigs[0];

		EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, null);
		if (context == EGL10.EGL_NO_CONTEXT) {
			Log.e(logTag, "eglCreateContext failed");
			egl.eglTerminate(display);
			return;
		}

		EGLSurface surface = egl.eglCreatePbufferSurface(display, eglConfig, configSpec);
		if (surface == null || surface == EGL10.EGL_NO_SURFACE) {
			Log.e(logTag, "eglCreatePbufferSurface failed");
			// release context
			egl.eglDestroyContext(display, context);
			egl.eglTerminate(display);
			return;
		}

		// make the context current
		created = egl.eglMakeCurrent(display, surface, surface, context);
		if (!created) {
			Log.e(logTag, "eglMakeCurrent failed");

			// release surface
			egl.eglDestroySurface(display, surface);

			// release context
			egl.eglDestroyContext(display, context);

			// release display
			egl.eglTerminate(display);

			return;
		}

		// The strings must be read while the context is current, so this sits between binding it
		// and the teardown below.
		queryStrings((GL10) context.getGL());

		egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);

		// release surface
		egl.eglDestroySurface(display, surface);

		// release context
		egl.eglDestroyContext(display, context);

		// release display
		egl.eglTerminate(display);
	}

    /**
     * True if any bit of format is in the mask, so a combined argument passes when just one of its
     * formats is supported.
     */
    public boolean supportsFormat(int format) {
        return (supportedFormats & format) != 0;
    }

    /**
     * Zero gives "none"; otherwise each set bit is named from low to high and the names are joined
     * with commas, so 5 becomes "pvr, etc1". A bit with no name adds the text "null".
     */
    public String formatsToString(int formats) {
        String result;
        if (formats == TEXTURE_FORMAT_NONE) {
            result = formatToName(formats);
        } else {
            result = "";
            for (int i = 0; i < 32; i++) {
                int format = 1 << i;
                if ((formats & format) != 0) {
                    if (result.length() != 0) {
                        result = result + ", ";
                    }
                    result = result + formatToName(format);
                }
            }
        }
        return result;
    }
}
