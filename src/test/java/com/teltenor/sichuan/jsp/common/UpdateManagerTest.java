/*
 * Covers the shelf's library handling against the local content server. Each test first runs the
 * splash DefaultActivity, waits for the LibsActivity intent it sends, and builds that activity
 * itself. The tests then check three paths: a library not yet downloaded is fetched into
 * Constant.DB_PATH and then opens in WelcomeActivity; a newer app version is downloaded and handed
 * to the package installer; and with the server stopped, every library in the table still shows
 * without a dialog. LibDao reads the same table the app writes, so the tests check stored state
 * directly.
 */
package com.teltenor.sichuan.jsp.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.teltenor.sichuan.jsp.ebook.DefaultActivity;
import com.teltenor.sichuan.jsp.ebook.LibsActivity;
import com.teltenor.sichuan.jsp.ebook.R;
import com.teltenor.sichuan.jsp.ebook.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import stub.ContentServer;
import testing.Await;
import testing.Stubs;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

	private final LibDao dao = new LibDao();

	@Before
	public void setUp() {
		Stubs.start();
		// Constant.version is a static field, so it is cleared here to keep one test's stored
		// value from reaching the next.
		Constant.version = null;
	}

	/** Splash (loads the Libs table and asks the content server), then the shelf it opens. */
	private LibsActivity shelf() {
		final DefaultActivity splash = Robolectric.buildActivity(DefaultActivity.class).setup().get();
		// the splash moves on after a 1 ms delay
		Await.until(() -> {
			// Each pass moves the looper clock 1 ms past the splash delay, and Await adds its own
			// 50 ms idle while background loading finishes.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
			return shadowOf(splash).peekNextStartedActivity() != null;
		});
		Intent next = shadowOf(splash).getNextStartedActivity();
		// Robolectric records started activities instead of launching them, so the shelf is built
		// from the recorded intent.
		return Robolectric.buildActivity(LibsActivity.class, next).setup().get();
	}

	/** The shelf cell showing this name. */
	private View cell(LibsActivity shelf, String name) {
		ListView lv = (ListView) shelf.findViewById(R.id.lvBooks);
		for (int i = 0; i < lv.getChildCount(); i++) {
			// Each shelf row holds up to three name slots. Hidden slots are skipped, so an unused
			// slot never matches. The slot's parent is the clickable cell, and the method gives
			// null when no visible cell shows the name.
			for (int id : new int[] { R.id.tvBook1, R.id.tvBook2, R.id.tvBook3 }) {
				TextView tv = (TextView) lv.getChildAt(i).findViewById(id);
				if (tv.isShown() && name.equals(tv.getText().toString()))
					return (View) tv.getParent();
			}
		}
		return null;
	}

	private static void confirm(String text) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog must name the expected thing before its positive button is pressed, so a
		// different dialog fails here instead of being accepted.
		assertTrue(shadowOf(d).getMessage().toString().contains(text));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void unbundledLibraryIsDownloadedThenOpened() {
		final LibsActivity shelf = shelf();
		Lib lib = null;
		// The last library with isdown 0 is chosen, meaning one that is not yet downloaded. The
		// test relies on the table holding at least one such library.
		for (Lib l : dao.searchAll())
			if (l.isdown == 0)
				lib = l;
		final String oName = lib.oName;
		final TextView wel = (TextView) shelf.findViewById(R.id.tvWel);
		// The welcome text marks the end of the shelf's loading, and only after that is the cell
		// clicked.
		Await.until(() -> wel.getText().toString().contains("欢迎使用Jsp学习"));

		cell(shelf, lib.name).performClick();
		confirm(lib.name);
		// After the download, the library counts as both downloaded and updated, and its database
		// and first icon are non-empty files.
		Await.until(() -> dao.isDown(oName));
		assertTrue(dao.isUpdate(oName));
		assertTrue(new File(Constant.DB_PATH, lib.db).length() > 0);
		assertTrue(new File(Constant.DB_PATH, lib.dbico[0]).length() > 0);

		// The same cell now opens the library instead of offering a download.
		cell(shelf, lib.name).performClick();
		Intent open = shadowOf(shelf).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(lib.db, open.getStringExtra("dbName"));
		WelcomeActivity books = Robolectric.buildActivity(WelcomeActivity.class, open).setup().get();
		assertTrue(((TableLayout) books.findViewById(R.id.tabContent)).getChildCount() > 0);
		final TextView bookWel = (TextView) books.findViewById(R.id.tvWel);
		Await.until(() -> bookWel.getText().toString().contains("欢迎使用Jsp学习"));
	}

	@Test
	public void newerVersionIsFetchedAndHandedToInstaller() throws Exception {
		final LibsActivity shelf = shelf();
		// With the server running, the shelf offers a download that is accepted here. The
		// installer intent comes later, from background work.
		confirm("新增书库下载");
		Await.until(() -> shadowOf(shelf).peekNextStartedActivity() != null);
		Intent install = shadowOf(shelf).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file handed to the installer must match, byte for byte, the one ContentServer serves
		// under /isoft.
		assertArrayEquals(Files.readAllBytes(new File("stubs/content/isoft/ijsp.apk").toPath()),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void serverDownStillShowsBundledLibraries() {
		// ContentServer.stop clears its server, so the next test's Stubs.start creates a new one.
		ContentServer.stop();
		LibsActivity shelf = shelf();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		int shown = 0;
		for (Lib l : dao.searchAll()) {
			assertFalse(cell(shelf, l.name) == null);
			shown++;
		}
		assertTrue(shown > 0);
	}
}
