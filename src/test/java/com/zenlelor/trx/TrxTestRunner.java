package com.zenlelor.trx;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, with the backend stand-in loaded outside the sandbox, so that one server serves
 * every test class of the run.
 */
public class TrxTestRunner extends RobolectricTestRunner {

    public TrxTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Classes under trxserver come from the runner's own class loader, so their static fields
        // are the same objects in every sandbox, whatever its SDK or configuration.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("trxserver")
                .build();
    }
}
