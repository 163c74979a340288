/*
 * Gives every test method Robolectric's default class-loader configuration plus three exclusions.
 * Classes matching these exclusions are loaded by the system class loader instead of being
 * instrumented in each sandbox. HttpConnectionParams is excluded by name besides its package.
 */
package com.obvator.testsupport;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner for every test class: android-all's partial old org.apache.http would shadow
 * httpclient's classes in the sandbox, so those stay with the system class loader, as does the
 * local test server (one instance per JVM).
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starting from the parent's configuration keeps Robolectric's own rules and only adds
        // exclusions. Dropping the testsupport.net one could load LocalServer again with its own
        // static instance, which would try to bind the same ports.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquireClass("org.apache.http.params.HttpConnectionParams")
                .doNotAcquirePackage("com.obvator.testsupport.net.")
                .build();
    }
}
