/*
 * Launches the game through Start.launch and checks what the first start sets up: the application
 * class, the shared Fishrescue.s_instance, the fullscreen window flag, and a movie counter in the
 * defaultUser preferences that is reset at most once a day.
 */
package com.galmeria.games.fishrescue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.WindowManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

/** Job 1: the start. */
@RunWith(RobolectricTestRunner.class)
public class FishrescueStartTest {

	@Test
	public void theLauncherStartsTheFullscreenGameUnderCmgameApplication() throws Exception {
		Fishrescue game = Start.launch().get();
		assertSame(CmgameApplication.class, game.getApplication().getClass());
		assertSame(game, Fishrescue.s_instance);
		// The flag is tested by masking the window flags, so other flags may be set alongside it.
		assertNotEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Test
	public void playMoviesNumberIsResetByTheFirstStartAndOnceADay() throws Exception {
		long before = ShadowSystem.currentTimeMillis();
		SharedPreferences settings = Start.launch().get().getSharedPreferences("defaultUser", 0);
		long firstStart = settings.getLong("timeControl", 0);
		// The stamp is bracketed by clock readings taken before and after the launch, because its
		// exact value is not known in advance.
		assertTrue(before <= firstStart && firstStart <= ShadowSystem.currentTimeMillis());
		assertEquals(0, settings.getInt("playMoviesNumber", -1));

		settings.edit().putInt("playMoviesNumber", 3).commit();
		long day = Duration.ofHours(24).toMillis();
		// Moves the clock to one millisecond short of 24 hours after the stamp; with the stamp at
		// T the clock reads T + 86399999, so this launch must keep both values.
		ShadowSystemClock.advanceBy(Duration.ofMillis(firstStart + day - 1 - ShadowSystem.currentTimeMillis()));
		Start.launch();
		assertEquals(firstStart, settings.getLong("timeControl", 0));
		assertEquals(3, settings.getInt("playMoviesNumber", -1));

		// One more millisecond reaches exactly 24 hours, which must count as a new day: the stamp
		// is renewed and the counter goes back to 0.
		ShadowSystemClock.advanceBy(Duration.ofMillis(1));
		before = ShadowSystem.currentTimeMillis();
		Start.launch();
		long reset = settings.getLong("timeControl", 0);
		assertTrue(before <= reset && reset <= ShadowSystem.currentTimeMillis());
		assertEquals(0, settings.getInt("playMoviesNumber", -1));
	}
}
