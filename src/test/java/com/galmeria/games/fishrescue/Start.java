package com.galmeria.games.fishrescue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, not a test: Robolectric, the host here, does what Android does when the launcher
 * starts the game, and prints what came up. Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/** Starts the game from the manifest's launcher intent, under the manifest's application. */
	static Fishrescue launch() throws ClassNotFoundException {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> activity = Class.forName(launcher.getComponent().getClassName())
				.asSubclass(Activity.class);
		return (Fishrescue) Robolectric.buildActivity(activity, launcher).setup().get();
	}

	@Test
	public void start() throws ClassNotFoundException {
		Fishrescue game = launch();
		System.out.println("application: " + game.getApplication().getClass().getName());
		System.out.println("activity: " + game.getClass().getName() + ", title: " + game.getTitle()
				+ ", resumed: " + game.isResumed());
	}
}
