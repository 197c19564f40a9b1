package com.norratec.zxzmteacher;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The host stand-in for the tests whose jobs talk to Baidu BOS (the real bce-java-sdk client).
 * Android's own android-all jar carries a few old org.apache.http classes; inside Robolectric's
 * sandbox they win over Apache HttpClient 4.5's, and creating a BosClient then fails with
 * NoSuchFieldError: INSTANCE in SSLConnectionSocketFactory. Here org.apache.http comes from the
 * test class path (HttpClient 4.5, as the app packs it) instead. The tests of this runner get a
 * sandbox (and so a stub server) of their own: Robolectric reuses a sandbox for any configuration
 * that names the same classes (not packages) to leave alone, so the class that fails is named too.
 */
public class BosTestRunner extends RobolectricTestRunner {

	public BosTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquireClass("org.apache.http.conn.ssl.SSLConnectionSocketFactory")
				.build();
	}
}
