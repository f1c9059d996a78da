/*
 * Starts the app once with native graphics, prints the titles of the dialogs showing after start,
 * and draws the activity's decor view into a bitmap. The bitmap is written as a PNG under target.
 */
package com.ralvelor.nfcchameleon;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way Android does (mvn test -Dtest=Launch), prints the titles of the dialogs
 * that it shows and saves its window as target/screenshot.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends AppTest {

	@Test
	public void launch() throws Exception {
		start();
		System.out.println("Dialogs shown: " + dialogTitles());

		// The decor view holds the whole window, so the screenshot also includes any content drawn
		// around the activity's layout.
		View window = activity.getWindow().getDecorView();
		Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
				Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screenshot));
		OutputStream out = new FileOutputStream("target/screenshot.png");
		// PNG is lossless, so Android ignores the quality value of 100.
		screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
		// If compress throws, the stream is not closed before the test fails.
		out.close();
		System.out.println("Screenshot: target/screenshot.png");
	}
}
