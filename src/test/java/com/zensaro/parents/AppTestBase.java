package com.zensaro.parents;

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
		System.setProperty("zensaro.service.path", SchoolServerProcess.BASE);
	}

	protected AppDriver driver;

	@Before
	public void startServer() {
		SchoolServerProcess.restart();
		driver = new AppDriver(System.out);
	}

	@After
	public void stopApp() {
		driver.shutdown();
	}
}
