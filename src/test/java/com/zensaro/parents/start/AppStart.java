/*
 * Opens the app once from its launcher and prints what it shows. It can store Style first, and
 * commit() writes it before launch. It then pumps start.wait ms (default 3000), runs start.steps,
 * and pumps one last second so the last step's output prints.
 */
package com.zensaro.parents.start;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/*
 * The start (README): opens the app as a phone would and prints what it shows.
 * -Dstart.style=1 stores Style 1 before the start; -Dstart.steps="type:entry_username=...;click:btn_login" acts on it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		AppDriver driver = new AppDriver(System.out);
		String style = System.getProperty("start.style", "");
		if (style.length() > 0)
			driver.app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putInt("Style", Integer.parseInt(style)).commit();
		driver.launch();
		driver.pump(Long.getLong("start.wait", 3000L));
		driver.run(System.getProperty("start.steps", ""));
		driver.pump(1000);
	}
}
