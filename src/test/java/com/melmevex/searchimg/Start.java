/*
 * Draws the started activity's window into a PNG at a fixed size. The mdpi qualifier gives one
 * pixel per dp, so the 360x640 dp screen is exactly 360x640 pixels. Native graphics mode makes
 * draw produce real pixels for the file.
 */
package com.melmevex.searchimg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start here: MainActivity under Robolectric, its host, with the search engines' stand-in
 * running. Run with mvn test -Dtest=Start; the screen is drawn to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class Start {

	@Test
	public void start() throws Exception {
		View screen = Screens.start().getWindow().getDecorView();
		// EXACTLY forces the decor view to the full screen size, whatever size its children ask
		// for.
		screen.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
		// layout must follow measure before draw, or the views have no size or position.
		screen.layout(0, 0, 360, 640);
		Bitmap bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The relative path resolves against the working directory, which is the project root
		// under mvn test.
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("MainActivity started; its screen is in target/screenshot.png");
	}
}
