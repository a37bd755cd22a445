/*
 * Runs each test in a Robolectric sandbox whose class loader also loads the
 * javax.microedition.khronos classes and instruments com.google.android.gles_jni, so calls through
 * EGL10 reach ShadowEglImpl. createClassLoaderConfig widens the default configuration and wraps it
 * in KhronosAcquiringConfiguration, which adds the khronos prefix to shouldAcquire.
 */
package com.torvirel.app.gl;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * RobolectricTestRunner that lets the sandbox load (and so instrument and shadow) the EGL10
 * classes. Robolectric 4.18.1 never acquires classes under "javax." (InstrumentationConfiguration
 * .PACKAGES_TO_NEVER_ACQUIRE, a constant no @Config or robolectric.properties setting reaches;
 * only javax.microedition.khronos.opengles.GL is excepted), so javax.microedition.khronos.egl
 * .EGLContext came from the parent class loader (android-all is on the test class path) and its
 * static initializer loaded an uninstrumented com.google.android.gles_jni.EGLImpl from there too,
 * out of reach of any shadow.
 */
public class EglTestRunner extends RobolectricTestRunner {

    public EglTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starting from the default configuration keeps every setting Robolectric already derives
        // for the method; adding gles_jni lets EGLImpl be rewritten so its shadow applies.
        InstrumentationConfiguration.Builder builder =
                new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
        builder.addInstrumentedPackage("com.google.android.gles_jni.");
        return new KhronosAcquiringConfiguration(builder);
    }

    /** The same configuration, except that javax.microedition.khronos.* is loaded in the sandbox. */
    static final class KhronosAcquiringConfiguration extends InstrumentationConfiguration {
        KhronosAcquiringConfiguration(InstrumentationConfiguration.Builder b) {
            // Every list the builder holds is copied, so apart from shouldAcquire this behaves
            // like the configuration built above.
            super(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages,
                    b.instrumentedClasses, b.classesToNotAcquire, b.packagesToNotAcquire,
                    b.classesToNotInstrument, b.packagesToNotInstrument, b.classesToNotInstrumentRegex);
        }

        @Override
        public boolean shouldAcquire(String name) {
            return name.startsWith("javax.microedition.khronos.") || super.shouldAcquire(name);
        }

        @Override
        public boolean equals(Object o) {
            // Requiring this exact class means it never equals a base configuration with the same
            // lists, so anything keyed on configurations keeps the two apart; hashCode is shifted
            // to match.
            return o instanceof KhronosAcquiringConfiguration && super.equals(o);
        }

        @Override
        public int hashCode() {
            return 31 * super.hashCode() + 1;
        }
    }
}
