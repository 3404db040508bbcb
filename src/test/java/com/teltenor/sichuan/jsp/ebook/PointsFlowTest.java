/*
 * Checks that opening a locked book takes five hearts from the points balance once, and that a
 * second visit costs nothing.
 */
package com.teltenor.sichuan.jsp.ebook;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.PointsService;
import testing.Await;
import testing.Stubs;

@RunWith(RobolectricTestRunner.class)
public class PointsFlowTest {

	@Before
	public void setUp() {
		Stubs.start();
	}

	/** Opens settings from the library and waits for the hearts the service reports. */
	static TextView hearts(WelcomeActivity lib, int hearts) {
		lib.findViewById(R.id.ivSetting).performClick();
		// Opening settings depends on ReaderTest.next to wait for and build the started
		// MySActivity.
		MySActivity set = ReaderTest.next(lib, MySActivity.class);
		TextView love = (TextView) set.findViewById(R.id.tvLove);
		Await.until(() -> love.getText().toString().equals("您目前只有: " + hearts + "颗爱心"));
		return love;
	}

	@Test
	public void lockedBookSpendsFiveHeartsOnce() {
		PointsService.setBalance(12);
		WelcomeActivity lib = ReaderTest.library();
		// The test expects a balance of 12 to be shown in blue.
		assertEquals(Color.BLUE, hearts(lib, 12).getCurrentTextColor());
		ReaderTest.book(lib, "Servlet进阶").performClick();
		ReaderTest.next(lib, MainActivity.class);
		// Opening the locked book took the balance from 12 to 7.
		hearts(lib, 7);

		// This is a fresh pass from the shelf to the same book. The balance stays at 7, so the
		// unlock is remembered rather than charged again.
		WelcomeActivity again = ReaderTest.library();
		ReaderTest.book(again, "Servlet进阶").performClick();
		ReaderTest.next(again, MainActivity.class);
		hearts(again, 7);
	}
}
