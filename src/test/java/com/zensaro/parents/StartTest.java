package com.zensaro.parents;

import static org.junit.Assert.assertTrue;

import com.zensaro.parents.service.TaskService;

import org.junit.Test;

public class StartTest extends AppTestBase {

	/* the start opens WelcomeActivity; TaskService's ready report reaches it and it asks for the version (task 7) */
	@Test
	public void startOpensWelcomeAndChecksVersion() {
		driver.launch();
		assertTrue(driver.history().contains("== WelcomeActivity =="));
		assertTrue(driver.isRunning(TaskService.class));
		assertTrue(driver.history().contains("检查新版本..."));
	}
}
