/*
 * Walks the reader's screens from the splash to pages, settings, help and the earn screen, using
 * small shared helpers. The helper next waits for an activity start, checks its class and builds
 * it. The helpers chain shelf to library, library to chapters, chapters to read, and settings, so
 * each test begins at the screen it needs. PointsFlowTest reuses next, library and book. Waiting
 * is always done through Await, because loading, point requests and dialogs finish asynchronously.
 */
package com.teltenor.sichuan.jsp.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.adcocoa.sdk.AdcocoaPopupAd;
import com.teltenor.sichuan.jsp.common.Constant;
import com.teltenor.sichuan.jsp.common.ExitApplication;
import com.teltenor.sichuan.jsp.common.Lib;
import com.teltenor.sichuan.jsp.common.LibDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import testing.Await;
import testing.Stubs;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

	@Before
	public void setUp() {
		Stubs.start();
	}

	/** Builds the activity that from started last, checking its class. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// Robolectric records starts instead of running them, so this waits until one is recorded,
		// checks its class and builds the activity from its intent.
		Await.until(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent in = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), in.getComponent().getClassName());
		return Robolectric.buildActivity(type, in).setup().get();
	}

	static LibsActivity shelf() {
		return next(Robolectric.buildActivity(DefaultActivity.class).setup().get(), LibsActivity.class);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static View shelfRow(LibsActivity shelf) {
		ListView lv = (ListView) shelf.findViewById(R.id.lvBooks);
		// Row 0 is built fresh from the adapter with no view to reuse, so the method does not
		// depend on the list having laid out its children.
		return lv.getAdapter().getView(0, null, lv);
	}

	/**
	 * Searches every cell of every table row by its tvTitle, and throws AssertionError with the
	 * name when no cell matches.
	 */
	static View book(WelcomeActivity lib, String name) {
		ViewGroup tab = (ViewGroup) lib.findViewById(R.id.tabContent);
		for (int i = 0; i < tab.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) tab.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++)
				if (text(row.getChildAt(j), R.id.tvTitle).equals(name))
					return row.getChildAt(j);
		}
		throw new AssertionError(name);
	}

	static MySActivity settings() {
		LibsActivity shelf = shelf();
		shelf.findViewById(R.id.ivSetting).performClick();
		return next(shelf, MySActivity.class);
	}

	static WelcomeActivity library() {
		LibsActivity shelf = shelf();
		// llb1 is the first cell of row 0, the "Jsp基础" library according to the shelf test.
		shelfRow(shelf).findViewById(R.id.llb1).performClick();
		return next(shelf, WelcomeActivity.class);
	}

	static ListView chapters() {
		WelcomeActivity lib = library();
		book(lib, "Html网页基础").performClick();
		ListView lv = (ListView) next(lib, MainActivity.class).findViewById(R.id.lvTitle);
		// The chapter adapter is set after a background load, so the list is only returned once it
		// exists.
		Await.until(() -> lv.getAdapter() != null);
		return lv;
	}

	static void page(ChaActivity cha, String msg) {
		Await.until(() -> text(cha, R.id.tvMsg).equals(msg));
	}

	static ChaActivity read() {
		ListView lv = chapters();
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_title_item).performClick();
		ChaActivity cha = next((Activity) lv.getContext(), ChaActivity.class);
		// The first chapter has five pages, so the reader starts at "(1/5)".
		page(cha, "(1/5)");
		return cha;
	}

	static void swipeLeft(ChaActivity cha) {
		View sv = cha.findViewById(R.id.svContent);
		// A press at x 300 released at x 100 on the same height is a 200 px drag to the left,
		// which turns to the next page.
		sv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 50, 0));
		sv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 50, 0));
	}

	static Dialog dialogWith(int id) {
		// The dialog must be showing and must contain the view, so an older dialog that lacks it
		// is never returned.
		Await.until(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id) != null);
		return ShadowDialog.getLatestDialog();
	}

	static String dialogText(int id) {
		return text(dialogWith(id).getWindow().getDecorView(), id);
	}

	@Test
	public void startAnimatesAndPutsBundledFilesInPlace() {
		DefaultActivity start = Robolectric.buildActivity(DefaultActivity.class).setup().get();
		AnimationDrawable anim = (AnimationDrawable) start.findViewById(R.id.ivLoad).getBackground();
		assertEquals(8, anim.getNumberOfFrames());
		next(start, LibsActivity.class);
		// The splash copies these bundled databases and icons into Constant.DB_PATH before the
		// shelf starts.
		for (String f : new String[] { "ijsp.db", "jspbase.db", "java.db", "jsp.png", "java.png" })
			assertTrue(f, new File(Constant.DB_PATH, f).exists());
		Lib lib = new LibDao().searchByDB("jspbase.db");
		// The bundled library counts as both ready and downloaded.
		assertEquals(1, lib.isready);
		assertEquals(1, lib.isdown);
	}

	@Test
	public void shelfShowsLibrariesAndBackOnceWarns() {
		LibsActivity shelf = shelf();
		View row = shelfRow(shelf);
		assertEquals("Jsp基础", text(row, R.id.tvBook1));
		assertEquals("Java语言", text(row, R.id.tvBook2));
		BitmapDrawable ico = (BitmapDrawable) ((ImageView) row.findViewById(R.id.iv1)).getDrawable();
		assertEquals(48, ico.getBitmap().getWidth());
		// The first back press only shows the toast. The activity must not be finishing after it.
		shelf.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序...", ShadowToast.getTextOfLatestToast());
		assertTrue(!shelf.isFinishing());
	}

	@Test
	public void lockedBookWithNoHeartsAsksForThem() {
		WelcomeActivity lib = library();
		assertEquals("Jsp基础学习从零开始", text(lib, R.id.tvTitle));
		book(lib, "Servlet进阶").performClick();
		// The tests expect a balance of 0, so the locked book shows the shortfall dialog.
		assertEquals("您目前只有: 0颗爱心\n需要5颗爱心才能查看本内容", dialogText(R.id.tvValue));
		// a second tap shows the dialog with one panel, not two
		ViewGroup content = (ViewGroup) dialogWith(R.id.tvValue).findViewById(android.R.id.content);
		View first = content.getChildAt(0);
		book(lib, "Servlet进阶").performClick();
		// Waits until the second tap has replaced the dialog's panel. The check after it then
		// proves the old panel was removed rather than kept beside the new one.
		Await.until(() -> content.getChildAt(content.getChildCount() - 1) != first);
		assertEquals(1, content.getChildCount());
		// A free book opens the chapter list directly, without any dialog.
		book(lib, "Jsp入门").performClick();
		next(lib, MainActivity.class);
	}

	@Test
	public void freeBookListsChaptersWithPageCounts() {
		ListView lv = chapters();
		assertEquals(3, lv.getAdapter().getCount());
		String[] titles = { "常用html标签 (5页)", "表格的使用 (4页)", "表单提交 (3页)" };
		int[] icons = { R.drawable.oss, R.drawable.oss, R.drawable.s1 };
		for (int i = 0; i < 3; i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			assertEquals(titles[i], text(row, R.id.tv_title_item));
			// Rows are compared by the drawable's resource id. The first two chapters use oss and
			// the third uses s1.
			assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.ivS)).getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void readingPagesAndGoToPage() {
		ChaActivity cha = read();
		Spanned content = (Spanned) ((TextView) cha.findViewById(R.id.tvContent)).getText();
		assertTrue(content.toString().startsWith("常用html标签"));
		assertTrue(content.toString().contains("<p> 表示段落"));
		// The first image span on the page has an intrinsic width of 120 px.
		assertEquals(120, content.getSpans(0, content.length(), ImageSpan.class)[0].getDrawable().getIntrinsicWidth());
		assertTrue(text(cha, R.id.tvFamous).length() > 0);
		// requests counts the prepareAndOpen calls since init. Opening the first page asks for
		// exactly one popup, and that request gets an error.
		assertEquals(1, AdcocoaPopupAd.requests);
		swipeLeft(cha);
		page(cha, "(2/5)");
		cha.findViewById(R.id.btnGo).performClick();
		Dialog go = dialogWith(R.id.etPage);
		// The reader is on page 2 of 5, so "2" is the current page, "0" is below 1, "6" is past 5
		// and "abc" is not a number. Each entry keeps the dialog open for the next one.
		String[][] cases = { { "2", "已经在这一页了" }, { "0", "页码不能小于1" }, { "6", "页码超出了本章的页数" },
				{ "abc", "请输入数字页码" } };
		for (String[] c : cases) {
			((EditText) go.findViewById(R.id.etPage)).setText(c[0]);
			go.findViewById(R.id.btnDone).performClick();
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		go.findViewById(R.id.btnCancel).performClick();
		// page 3 of an unopened book costs hearts: none, so the reader stays on page 2
		swipeLeft(cha);
		assertTrue(dialogText(R.id.tvValue).startsWith("您目前只有: 0颗爱心"));
		page(cha, "(2/5)");
	}

	@Test
	public void autoResumeReopensTheSavedPage() {
		settings().findViewById(R.id.tvAuto).performClick();
		ChaActivity cha = read();
		swipeLeft(cha);
		page(cha, "(2/5)");
		// After exit, with auto-resume on, the shelf starts ChaActivity itself and opens the saved
		// page 2.
		ExitApplication.getInstance().exit();
		page(next(shelf(), ChaActivity.class), "(2/5)");
	}

	@Test
	public void settingsToggleAutoResumeAndOpenAbout() {
		MySActivity set = settings();
		Await.until(() -> text(set, R.id.tvLove).equals("您目前只有: 0颗爱心"));
		set.findViewById(R.id.tvAuto).performClick();
		// Tapping the label turns auto-resume on (value 1), and the checkbox turns it back off
		// (value 0).
		assertEquals(1, Constant.getIsR(set));
		assertEquals("已开启：下次打开时自动进入上次阅读的页", ShadowToast.getTextOfLatestToast());
		set.findViewById(R.id.chkAuto).performClick();
		assertEquals(0, Constant.getIsR(set));
		set.findViewById(R.id.tvAbout).performClick();
		next(set, AboutActivity.class);
	}

	@Test
	public void helpHasSixPagesAndLightsTheCurrentDot() {
		MySActivity set = settings();
		set.findViewById(R.id.tvHelp).performClick();
		HelpActivity help = next(set, HelpActivity.class);
		ViewPager pager = (ViewPager) help.findViewById(R.id.viewpager);
		assertEquals(6, pager.getAdapter().getCount());
		pager.setCurrentItem(3);
		// A condition that is always true makes Await idle the looper once for 50 ms, so the
		// page-change callback runs.
		Await.until(() -> true);
		int[] dots = { R.id.iv1, R.id.iv2, R.id.iv3, R.id.iv4, R.id.iv5, R.id.iv6 };
		for (int i = 0; i < 6; i++)
			assertEquals(i == 3 ? R.drawable.cs : R.drawable.ce,
					shadowOf(((ImageView) help.findViewById(dots[i])).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void earnScreenShowsHeartsAndOpensTheOfferWall() {
		MySActivity set = settings();
		set.findViewById(R.id.llMore).performClick();
		IntroActivity intro = next(set, IntroActivity.class);
		Await.until(() -> text(intro, R.id.tvSc).equals("亲：您目前只有0颗爱心，赶快免费获取吧!"));
		intro.findViewById(R.id.btnExit).performClick();
		// The earn button opens the offer wall, checked by the name of the activity class it
		// starts.
		assertEquals("com.nd.dianjin.activity.OfferAppActivity",
				shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
	}
}
