package com.galmeria.games.fishrescue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start, not a test: Robolectric, the host here, does what Android does when the launcher
 * starts the game, and prints what came up. Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/** Starts the game from the manifest's launcher intent, under the manifest's application. */
	@SuppressWarnings("unchecked")
	static ActivityController<Fishrescue> launch() throws ClassNotFoundException {
		// Null when the manifest has no launcher activity, which fails every test here.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Read from the intent so a launcher change in the manifest is caught; the unchecked cast
		// fails only on use.
		Class<Fishrescue> activity = (Class<Fishrescue>) Class.forName(launcher.getComponent().getClassName());
		// setup runs create, start, post-create, resume and makes the window visible.
		return Robolectric.buildActivity(activity, launcher).setup();
	}

	@Test
	public void start() throws ClassNotFoundException {
		Fishrescue game = launch().get();
		System.out.println("application: " + game.getApplication().getClass().getName());
		System.out.println("activity: " + game.getClass().getName() + ", title: " + game.getTitle()
				+ ", resumed: " + game.isResumed());
	}
}
