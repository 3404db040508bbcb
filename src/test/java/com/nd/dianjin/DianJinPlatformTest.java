package com.nd.dianjin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.nd.dianjin.appdownload.DownloadReceiver;
import com.nd.dianjin.broadcastreceiver.PackageChangedBroadcastReceiver;
import com.nd.dianjin.other.SdkConfig;
import com.nd.dianjin.service.PackageChangedService;
import com.nd.dianjin.webservice.WebServiceListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

import stub.PointsService;
import testing.Await;
import testing.Stubs;

@RunWith(RobolectricTestRunner.class)
public class DianJinPlatformTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Object[]> answers = new ArrayList<Object[]>();

	@Before
	public void setUp() {
		Stubs.start();
		DianJinPlatform.initialize(app, 7, "secret");
	}

	@Test
	public void initializeThenDestroy() {
		ShadowApplication shadow = shadowOf(app);
		assertEquals("1", SdkConfig.channel);
		Intent started = shadow.getNextStartedService();
		assertEquals(PackageChangedService.class.getName(), started.getComponent().getClassName());
		assertTrue(registered(DownloadReceiver.getInstance()));

		ServiceController<PackageChangedService> service = Robolectric.buildService(PackageChangedService.class).create();
		assertTrue(registered(null));
		service.destroy();
		assertFalse(registered(null));

		DianJinPlatform.destroy();
		assertEquals(PackageChangedService.class.getName(), shadow.getNextStoppedService().getComponent().getClassName());
		assertFalse(registered(DownloadReceiver.getInstance()));
	}

	@Test
	public void balanceAndConsume() {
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
		SdkConfig.serverUrl = PointsService.start();
		PointsService.stop();
		balance();
		assertAnswer(DianJinPlatform.DIANJIN_ERROR_GET_BALANCE_FAILED, null);
		consume(1);
		assertAnswer(DianJinPlatform.DIANJIN_ERROR_REQUES_CONSUNE, null);
	}

	/** The PackageChangedBroadcastReceiver (receiver null) or the given receiver. */
	private boolean registered(Object receiver) {
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			if (receiver == null ? w.broadcastReceiver instanceof PackageChangedBroadcastReceiver
					&& w.intentFilter.hasAction(Intent.ACTION_PACKAGE_ADDED) : w.broadcastReceiver == receiver) {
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
		assertTrue(Looper.myLooper() == Looper.getMainLooper());
		answers.add(new Object[] {code, result});
	}

	private Object[] next() {
		Await.until(() -> !answers.isEmpty());
		return answers.remove(0);
	}

	private void assertAnswer(int code, Object result) {
		Object[] answer = next();
		assertEquals(code, answer[0]);
		assertEquals(result, answer[1]);
	}
}
