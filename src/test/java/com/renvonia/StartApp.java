package com.renvonia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.renvonia.ui.Main;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (see README): opens Splash as the launcher does, runs until Main shows the zone
 * counts from the server replacement, prints the screen and saves it as target/start-screen.png.
 * Its name keeps it out of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		Main main = launchToMain();
		View root = main.getWindow().getDecorView();
		System.out.println("=== Main ===\n" + screenText(root));
		// The decor view must already be laid out, because createBitmap throws when the width or
		// height is zero.
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		// The renvonia.screen system property overrides this path, and a relative path is resolved
		// from the working directory.
		File png = new File(System.getProperty("renvonia.screen", "target/start-screen.png"));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved to " + png.getAbsolutePath());
	}
}
