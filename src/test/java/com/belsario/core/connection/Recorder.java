package com.belsario.core.connection;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * App code's side of a call: keeps what taskexecute receives.
 */
class Recorder extends SoapConnector {
	final List<String> results = new ArrayList<>();
	final List<Boolean> timeOuts = new ArrayList<>();

	@Override
	public void taskexecute(String strResult, boolean blTimeOut) {
		results.add(strResult);
		timeOuts.add(blTimeOut);
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	void await(int count) throws InterruptedException {
		waitFor(() -> results.size() >= count);
	}
}
