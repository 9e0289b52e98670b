package com.belvavik.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.util.ArrayList;

/**
 * Host stand-in: the one runner of every test and of the start. Robolectric keeps the EGL classes
 * out of its sandbox; this runner takes them in, so that HostEGL can answer EGLContext.getEGL().
 */
public class HostRunner extends RobolectricTestRunner {
	public HostRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		InstrumentationConfiguration.Builder builder = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
		builder.addInstrumentedPackage("javax.microedition.khronos.");
		builder.addInstrumentedPackage("com.google.android.gles_jni.");
		return new HostConfiguration(builder);
	}

	static class HostConfiguration extends InstrumentationConfiguration {
		HostConfiguration(InstrumentationConfiguration.Builder b) {
			super(b.classNameTranslations, b.interceptedMethods, new ArrayList<>(b.instrumentedPackages),
					new ArrayList<>(b.instrumentedClasses), b.classesToNotAcquire, b.packagesToNotAcquire,
					b.classesToNotInstrument, b.packagesToNotInstrument, b.classesToNotInstrumentRegex);
		}

		@Override
		public boolean shouldAcquire(String name) {
			return name.startsWith("javax.microedition.khronos.") || super.shouldAcquire(name);
		}
	}
}
