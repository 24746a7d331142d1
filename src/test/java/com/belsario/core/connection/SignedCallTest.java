/*
 * Checks how a syncConnect that takes a UserManager replaces the caller's YHM, sid and sign
 * parameters with values from the UserInfo preferences. The values are chosen by the type code
 * after the comma in the method name. save writes a value as the sign-in would. call sends the
 * four parameters through a fresh Recorder and returns its single echoed answer.
 */
package com.belsario.core.connection;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.belsario.core.data.SoapParam;
import com.belsario.core.data.UserManager;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.SoapService;

@RunWith(RobolectricTestRunner.class)
public class SignedCallTest {
	final SoapService service = new SoapService();
	final Context context = RuntimeEnvironment.getApplication();
	final List<SoapParam> params = Arrays.asList(new SoapParam("YHM", "own"),
			new SoapParam("sid", "own"), new SoapParam("sign", "own"),
			new SoapParam("page", "2"));

	public SignedCallTest() throws IOException {
	}

	@After
	public void stop() {
		service.stop();
	}

	/** What the app's sign-in saves for a type code. */
	void save(String typeCode, String value) {
		context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit()
				.putString(typeCode, value).commit();
	}

	String call(String method) {
		Recorder connector = new Recorder();
		connector.syncConnect(context, UserManager.getInstance(context),
				CallPathsTest.NS, method, service.url(), params);
		return connector.results.get(0);
	}

	@Test
	public void savedValueAndItsDigestReplaceTheCallersOwn() {
		save("007", "abc");
		save("011", "abc");
		// Under both 007 and 011, YHM and sid take the saved abc, while sign takes a value derived
		// from it that differs between the two codes. page passes through unchanged and keeps its
		// place.
		assertEquals("GetInfo?YHM=abc&sid=abc&sign=900150983cd24fb0d6963f7d28e17f72&page=2",
				call("GetInfo,007"));
		assertEquals("GetInfo?YHM=abc&sid=abc&sign=YWJj&page=2", call("GetInfo,011"));
	}

	@Test
	public void withNothingSavedOrNoTypeCodeTheCallersOwnValuesGo() {
		String own = "GetInfo?YHM=own&sid=own&sign=own&page=2";
		// Nothing is saved under 007 yet, so the caller's own values go out. After saving, a
		// method with no type code still sends them unchanged.
		assertEquals(own, call("GetInfo,007"));
		save("007", "abc");
		assertEquals(own, call("GetInfo"));
	}
}
