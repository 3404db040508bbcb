/*
 * Robolectric tests of the DianJinPlatform entry points. A LibsActivity's life cycle starts and
 * stops the package service and the download receiver. Balance and consume calls report through
 * listeners whose answers are queued in answers and read back in order by next(). Each
 * asynchronous answer is awaited, and record() checks that it arrives on the main looper.
 */
package com.nd.dianjin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.nd.dianjin.appdownload.DownloadReceiver;
import com.nd.dianjin.other.SdkConfig;
import com.nd.dianjin.service.PackageChangedService;
import com.nd.dianjin.webservice.WebServiceListener;
import com.teltenor.sichuan.jsp.ebook.LibsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

import stub.PointsService;
import testing.Await;
import testing.Stubs;

@RunWith(RobolectricTestRunner.class)
public class DianJinPlatformTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Each entry is {code, result} from one listener call, oldest first.
	 */
	private final List<Object[]> answers = new ArrayList<Object[]>();

	@Before
	public void setUp() {
		Stubs.start();
	}

	/** The shelf initializes the SDK when created and destroys it with itself. */
	@Test
	public void initializeThenDestroy() {
		// Set to "0" so that reading "1" afterwards shows the shelf's setup ran the SDK
		// initialization.
		SdkConfig.channel = "0";
		ActivityController<LibsActivity> shelf = Robolectric.buildActivity(LibsActivity.class).setup();
		ShadowApplication shadow = shadowOf(app);
		assertEquals("1", SdkConfig.channel);
		Intent started = shadow.getNextStartedService();
		assertEquals(PackageChangedService.class.getName(), started.getComponent().getClassName());
		assertTrue(registered(DownloadReceiver.getInstance()));

		shelf.destroy();
		assertEquals(PackageChangedService.class.getName(), shadow.getNextStoppedService().getComponent().getClassName());
		assertFalse(registered(DownloadReceiver.getInstance()));
	}

	@Test
	public void balanceAndConsume() {
		DianJinPlatform.initialize(app, 7, "secret");
		// Before any balance is set the service answers code 0 with 0. After setting 12, consuming
		// 5 leaves 7, and consuming 8 of those 7 fails with the not-enough code and leaves 7
		// untouched.
		balance();
		assertAnswer(0, 0f);
		PointsService.setBalance(12);
		consume(5);
		assertEquals(0, next()[0]);
		balance();
		assertAnswer(0, 7f);
		consume(8);
		assertAnswer(DianJinPlatform.DIANJIN_ERROR_BALANCE_NO_ENOUGH, null);
		balance();
		assertAnswer(0, 7f);
	}

	@Test
	public void unreachableServiceAnswersFailure() {
		DianJinPlatform.initialize(app, 7, "secret");
		// With the points service stopped, a balance request answers the get-balance failure code
		// and a null balance.
		PointsService.stop();
		balance();
		assertAnswer(DianJinPlatform.DIANJIN_ERROR_GET_BALANCE_FAILED, null);
	}

	private boolean registered(Object receiver) {
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			// Compared by identity, so only the exact instance returned by
			// DownloadReceiver.getInstance() counts.
			if (w.broadcastReceiver == receiver) {
				return true;
			}
		}
		return false;
	}

	private void balance() {
		DianJinPlatform.getBalance(app, new WebServiceListener<Float>() {
			@Override
			public void onResponse(int code, Float balance) {
				record(code, balance);
			}
		});
	}

	private void consume(float amount) {
		DianJinPlatform.consume(app, amount, new WebServiceListener<Integer>() {
			@Override
			public void onResponse(int code, Integer id) {
				record(code, id);
			}
		});
	}

	private void record(int code, Object result) {
		// Listeners must be called back on the main thread; an answer from another thread fails
		// here.
		assertTrue(Looper.myLooper() == Looper.getMainLooper());
		answers.add(new Object[] {code, result});
	}

	private Object[] next() {
		// Blocks until a listener has answered, then takes the oldest answer, so answers are
		// matched to calls in the order the calls were made.
		Await.until(() -> !answers.isEmpty());
		return answers.remove(0);
	}

	private void assertAnswer(int code, Object result) {
		Object[] answer = next();
		assertEquals(code, answer[0]);
		assertEquals(result, answer[1]);
	}
}
