/*
 * Runs one Robolectric test that calls a local SOAP service four ways through SoapConnector and
 * prints each answer. The instance syncConnect has delivered to taskexecute by the time it
 * returns. Each asyncConnect returns at once, and waitFor runs the main looper until taskexecute
 * sets done. The static syncConnect hands back the text itself and never reaches taskexecute.
 */
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belsario.core.connection.SoapConnector;
import com.belsario.core.data.SoapParam;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.SoapService;

/**
 * App code that calls a SOAP service through SoapConnector, here the stand-in service from stubs/,
 * under Robolectric as the Android host. Run: mvn -q test -Dtest=SoapExample
 */
@RunWith(RobolectricTestRunner.class)
public class SoapExample {
	static final String NS = "http://belsario.com/core/";

	/**
	 * The call name only labels the printed line. done is the one flag waitFor watches, so
	 * taskexecute must set it on every delivery, time-outs included.
	 */
	static class InfoService extends SoapConnector {
		final String call;
		boolean done;

		InfoService(String call) {
			this.call = call;
		}

		@Override
		public void taskexecute(String strResult, boolean blTimeOut) {
			System.out.println(call + " -> " + strResult
					+ (blTimeOut ? " (timed out)" : ""));
			done = true;
		}
	}

	static void waitFor(InfoService service) throws InterruptedException {
		while (!service.done) {
			// A result posted to the main handler reaches taskexecute only while the main looper
			// runs. This loop has no time limit, so a call that never delivers hangs the test.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void run() throws Exception {
		SoapService service = new SoapService();
		List<SoapParam> params = Arrays.asList(new SoapParam("yhm", "alice"),
				new SoapParam("page", "1"));

		new InfoService("syncConnect").syncConnect(NS, "GetInfo", service.url(),
				params);

		InfoService async = new InfoService("asyncConnect");
		async.asyncConnect(NS, "GetNews", service.url(), params);
		waitFor(async);

		InfoService pool = new InfoService("asyncConnect with a context");
		pool.asyncConnect(NS, "GetMail", service.url(), params,
				RuntimeEnvironment.getApplication());
		waitFor(pool);

		System.out.println("static syncConnect -> " + SoapConnector.syncConnect(
				NS, "GetTime", service.url(), params, true));
		service.stop();
	}
}
