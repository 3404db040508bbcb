package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltenor.sichuan.jsp.ebook.DefaultActivity;
import com.teltenor.sichuan.jsp.ebook.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import testing.Await;
import testing.Stubs;

/**
 * Stand-in for the device: runs the app under Robolectric with the server stand-ins running,
 * starts the launcher activity, follows it to the shelf, prints the texts on the screen (and of a
 * dialog over it) and saves a picture of the shelf as target/shelf.png.
 */
public class Start {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Device.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w360dp-h640dp-hdpi")
	public static class Device {

		@Test
		public void run() throws Exception {
			Stubs.start();
			Activity launcher = Robolectric.buildActivity(DefaultActivity.class).setup().get();
			Intent[] next = new Intent[1];
			Await.until(() -> (next[0] = shadowOf(launcher).getNextStartedActivity()) != null);
			Activity shelf = Robolectric.buildActivity(
					Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0])
					.setup().get();
			TextView welcome = (TextView) shelf.findViewById(R.id.tvWel);
			Await.until(() -> welcome.getText().length() > 0);
			View root = shelf.getWindow().getDecorView();
			System.out.println("== " + shelf.getClass().getSimpleName());
			print(root);
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("== dialog");
				print(dialog.getWindow().getDecorView());
			}
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target/shelf.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("== saved " + png.getAbsolutePath());
		}

		private static void print(View view) {
			if (view.getVisibility() != View.VISIBLE) {
				return;
			}
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				System.out.println(((TextView) view).getText());
			}
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				for (int i = 0; i < group.getChildCount(); i++) {
					print(group.getChildAt(i));
				}
			}
		}
	}
}
