package com.activity.sogec;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norlelix.stub.WebServiceStub;
import com.norlelix.ws.v1.WebService;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

/**
 * Waits for the app's background work (AsyncTask, Volley) while running what it posts back to the
 * main thread.
 */
public final class TestSupport {

	private TestSupport() {
	}

	public static void idleUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for the app's background work");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/** Starts the web service's stand-in before each test and points the app at it; stops it after. */
	public static class Stub extends ExternalResource {
		private WebServiceStub stub;

		@Override
		protected void before() {
			stub = WebServiceStub.start();
			WebService.url = stub.url();
		}

		@Override
		protected void after() {
			stub.stop();
		}

		public File uploads() {
			return stub.uploads();
		}
	}
}
