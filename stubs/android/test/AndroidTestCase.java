/*
 * Stand-in for the platform's android.test.AndroidTestCase, which android-all lacks. It runs a
 * subclass's public test* methods under Robolectric, with the application as mContext, calling
 * setUp before and tearDown after each one.
 */
package android.test;

import android.content.Context;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.TestClass;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.SandboxTestRunner;

/**
 * Unlike the platform class, which extends junit.framework.TestCase and receives its context
 * through setContext, this stub extends only Assert and sets mContext itself to the Robolectric
 * application before each test.
 */
@RunWith(AndroidTestCase.Runner.class)
@SuppressWarnings("deprecation")
public abstract class AndroidTestCase extends junit.framework.Assert {

	protected Context mContext;

	protected void setUp() throws Exception {
	}

	protected void tearDown() throws Exception {
	}

	@Before
	public final void startTest() throws Exception {
		mContext = RuntimeEnvironment.getApplication();
		setUp();
	}

	@After
	public final void endTest() throws Exception {
		tearDown();
	}

	/** The JUnit 3 rule: every public, no-argument void method whose name starts with "test". */
	static List<FrameworkMethod> testMethods(TestClass testClass) {
		List<FrameworkMethod> methods = new ArrayList<FrameworkMethod>();
		for (Method method : testClass.getJavaClass().getMethods()) {
			if (method.getName().startsWith("test") && method.getParameterTypes().length == 0
					&& method.getReturnType() == void.class && !Modifier.isStatic(method.getModifiers())) {
				methods.add(new FrameworkMethod(method));
			}
		}
		return methods;
	}

	public static class Runner extends RobolectricTestRunner {

		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected List<FrameworkMethod> computeTestMethods() {
			return testMethods(getTestClass());
		}

		@Override
		protected SandboxTestRunner.HelperTestRunner getHelperTestRunner(Class<?> bootstrappedTestClass)
				throws InitializationError {
			return new RobolectricTestRunner.HelperTestRunner(bootstrappedTestClass) {
				@Override
				protected List<FrameworkMethod> computeTestMethods() {
					return testMethods(getTestClass());
				}
			};
		}
	}
}
