/*
 * Robolectric runner that widens the sandbox's class loading to the MIDP, Bluetooth and wireless
 * messaging API packages, so that test code and app code share one copy of those classes.
 */
package com.evradex;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric never loads javax.* classes inside its sandbox, so the project's javax stand-ins
 * would see an Android and a bridge of their own, apart from the test's. This runner loads them
 * in the sandbox with the rest of the app.
 */
public class MidpTestRunner extends RobolectricTestRunner {

    public MidpTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
        // The builder's settings are passed on unchanged; only shouldAcquire is overridden.
        return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages,
                b.instrumentedClasses, b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument,
                b.packagesToNotInstrument, b.classesToNotInstrumentRegex) {
            @Override
            public boolean shouldAcquire(String name) {
                // && binds tighter than ||, so the khronos exclusion applies only to
                // javax.microedition: javax.microedition.khronos.opengles falls through to
                // Robolectric's own rule, while javax.bluetooth.UUID is always acquired.
                return name.startsWith("javax.microedition.") && !name.startsWith("javax.microedition.khronos.")
                        || name.startsWith("javax.bluetooth.") || name.startsWith("javax.wireless.")
                        || super.shouldAcquire(name);
            }
        };
    }
}
