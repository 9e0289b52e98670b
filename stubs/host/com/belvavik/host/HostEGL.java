package com.belvavik.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * Host stand-in for the GPU: Robolectric has no EGL, so EGLContext.getEGL() answers with an EGL
 * that behaves as a device's would (a few configs filtered by the asked sizes, contexts, window
 * and pbuffer surfaces, the current context per thread) and whose contexts hand out a GL10 that
 * reads GL_VENDOR, GL_RENDERER and GL_EXTENSIONS from the settings host.gl.vendor,
 * host.gl.renderer and host.gl.extensions. loseContext() makes the next swap fail as a device
 * does when it drops the context.
 */
@Implements(EGLContext.class)
public class HostEGL {
	/** red, green, blue, alpha, depth, stencil of each config the display offers. */
	private static final int[][] CONFIGS = { { 5, 6, 5, 0, 16, 0 }, { 5, 6, 5, 0, 24, 8 }, { 4, 4, 4, 4, 16, 0 },
			{ 8, 8, 8, 0, 24, 8 }, { 8, 8, 8, 8, 24, 0 }, { 8, 8, 8, 8, 24, 8 } };
	private static final int[] ATTRIBUTES = { EGL10.EGL_RED_SIZE, EGL10.EGL_GREEN_SIZE, EGL10.EGL_BLUE_SIZE,
			EGL10.EGL_ALPHA_SIZE, EGL10.EGL_DEPTH_SIZE, EGL10.EGL_STENCIL_SIZE };

	/** Every context the EGL created, in order; a test reads the client version each asked for. */
	public static final List<Context> contexts = new ArrayList<>();
	private static volatile boolean contextLost;
	private static final ThreadLocal<EGLContext> current = new ThreadLocal<>();
	private static int error = EGL10.EGL_SUCCESS;
	private static EGL egl;

	public static class Display extends EGLDisplay {
	}

	public static class Surface extends EGLSurface {
	}

	public static class Config extends EGLConfig {
		final int[] sizes;

		Config(int[] sizes) {
			this.sizes = sizes;
		}
	}

	public static class Context extends EGLContext {
		public final int clientVersion;
		public final Config config;
		public volatile boolean destroyed;
		private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> method.getName().equals("glGetString") ? glString((Integer) args[0])
						: defaultValue(method.getReturnType()));

		Context(Config config, int clientVersion) {
			this.config = config;
			this.clientVersion = clientVersion;
		}

		@Override
		public GL getGL() {
			return gl;
		}
	}

	public static void __staticInitializer__() {
	}

	/** The next eglSwapBuffers fails with EGL_CONTEXT_LOST, as a device's does. */
	public static void loseContext() {
		contextLost = true;
	}

	@Implementation
	public static synchronized EGL getEGL() {
		if (egl == null) {
			egl = (EGL) Proxy.newProxyInstance(EGL11.class.getClassLoader(), new Class<?>[] { EGL11.class },
					(proxy, method, args) -> call(method.getName(), args));
		}
		return egl;
	}

	private static String glString(int name) {
		switch (name) {
		case GL10.GL_VENDOR:
			return System.getProperty("host.gl.vendor", "Host");
		case GL10.GL_RENDERER:
			return System.getProperty("host.gl.renderer", "Host GLES");
		case GL10.GL_EXTENSIONS:
			return System.getProperty("host.gl.extensions",
					"GL_OES_compressed_ETC1_RGB8_texture GL_OES_depth24 GL_OES_packed_depth_stencil");
		case GL10.GL_VERSION:
			return "OpenGL ES 2.0 Host";
		default:
			return null;
		}
	}

	private static Object defaultValue(Class<?> type) {
		if (type == boolean.class)
			return false;
		if (type == int.class)
			return 0;
		if (type == float.class)
			return 0f;
		return null;
	}

	private static int attribute(int[] list, int name, int otherwise) {
		for (int i = 0; list != null && i + 1 < list.length && list[i] != EGL10.EGL_NONE; i += 2) {
			if (list[i] == name)
				return list[i + 1];
		}
		return otherwise;
	}

	private static synchronized Object call(String name, Object[] args) {
		switch (name) {
		case "eglGetDisplay":
			return new Display();
		case "eglInitialize":
			if (args[1] != null) {
				((int[]) args[1])[0] = 1;
				((int[]) args[1])[1] = 4;
			}
			return true;
		case "eglChooseConfig": {
			int[] wanted = (int[]) args[1];
			EGLConfig[] configs = (EGLConfig[]) args[2];
			int count = 0;
			for (int[] sizes : CONFIGS) {
				boolean fits = true;
				for (int i = 0; i < ATTRIBUTES.length; i++)
					fits &= sizes[i] >= attribute(wanted, ATTRIBUTES[i], 0);
				if (fits) {
					if (configs != null && count < (Integer) args[3])
						configs[count] = new Config(sizes);
					count++;
				}
			}
			if (configs != null)
				count = Math.min(count, (Integer) args[3]);
			((int[]) args[4])[0] = count;
			return true;
		}
		case "eglGetConfigAttrib": {
			for (int i = 0; i < ATTRIBUTES.length; i++) {
				if (ATTRIBUTES[i] == (Integer) args[2]) {
					((int[]) args[3])[0] = ((Config) args[1]).sizes[i];
					return true;
				}
			}
			((int[]) args[3])[0] = 0;
			return true;
		}
		case "eglCreateContext": {
			Context context = new Context((Config) args[1], attribute((int[]) args[3], 0x3098, 1));
			contexts.add(context);
			contextLost = false;
			return context;
		}
		case "eglCreateWindowSurface":
		case "eglCreatePbufferSurface":
			return new Surface();
		case "eglMakeCurrent":
			current.set(args[3] == EGL10.EGL_NO_CONTEXT ? null : (EGLContext) args[3]);
			return true;
		case "eglGetCurrentContext":
			return current.get() == null ? EGL10.EGL_NO_CONTEXT : current.get();
		case "eglSwapBuffers":
			if (contextLost) {
				error = EGL11.EGL_CONTEXT_LOST;
				return false;
			}
			return true;
		case "eglGetError": {
			int result = error;
			error = EGL10.EGL_SUCCESS;
			return result;
		}
		case "eglDestroyContext":
			((Context) args[1]).destroyed = true;
			return true;
		default:
			return true;
		}
	}
}
