/*
 * Base class for the app's Robolectric tests. Before each test it restarts the server process and
 * makes a new AppDriver; after each test it shuts the driver and the server down. It also provides
 * colour helpers for readability checks.
 */
package com.zensaro.parents;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.zensaro.parents.start.AppDriver;
import com.zensaro.parents.start.SchoolServerProcess;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/*
 * A test starts the app from its launcher through the start's driver, against a fresh school server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	static {
		// Set in the static initializer, so the property is in place once the class loads, before
		// any test or driver starts.
		System.setProperty("zensaro.service.path", SchoolServerProcess.BASE);
	}

	protected AppDriver driver;

	@Before
	public void startServer() {
		SchoolServerProcess.restart();
		driver = new AppDriver(System.out);
	}

	/* the server stops too: a test in another graphics mode runs in another sandbox, with its own SchoolServerProcess */
	@After
	public void stopApp() {
		driver.shutdown();
		SchoolServerProcess.stop();
	}

	/* the colour of a one-colour picture (the app's placeholder art) */
	protected static int color(Drawable picture) {
		// Reads the top-left pixel; the picture must be a BitmapDrawable, or the cast fails.
		return ((BitmapDrawable) picture).getBitmap().getPixel(0, 0);
	}

	/* how well two colours tell apart, as WCAG reckons it: 1 (the same) to 21 (black on white); text wants 4.5, shapes 3 */
	protected static double contrast(int color1, int color2) {
		// Example: white and black give luminances 1 and 0, so (1 + 0.05) / (0 + 0.05) = 21.
		double l1 = luminance(color1), l2 = luminance(color2);
		return (Math.max(l1, l2) + 0.05) / (Math.min(l1, l2) + 0.05);
	}

	private static double luminance(int color) {
		double[] weights = { 0.2126, 0.7152, 0.0722 };
		double sum = 0;
		for (int i = 0; i < 3; i++) {
			// i = 0, 1, 2 shifts by 16, 8 and 0 to take the red, green and blue bytes; each is
			// scaled to 0..1 and linearised before weighting.
			double c = (color >> (16 - 8 * i) & 0xFF) / 255.0;
			sum += weights[i] * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
		}
		return sum;
	}
}
