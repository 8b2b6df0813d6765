package com.sytero.kuaidi.view;

import android.content.Intent;

import org.junit.Test;

/**
 * The start: the backend stand-in, then the launcher screen MainActivity as the platform would
 * open it, under Robolectric as the host. Prints the screen that opens after the splash.
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class.getName());
		MainActivity main = open(MainActivity.class, launch);
		System.out.println("Opened: MainActivity (splash)");
		System.out.println("Opened: " + screen(nextStarted(main)));
	}
}
