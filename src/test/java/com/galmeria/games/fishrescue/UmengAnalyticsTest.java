package com.galmeria.games.fishrescue;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Jobs 5, 6 and 12, and the purchase's "buyStart" event, as the real Umeng SDK records them: it
 * counts game events (gkvc) and events (ekvc) in "umeng_general_config", written on its own
 * thread after the activity pauses. Umeng keeps the first Application of its JVM, so this class
 * holds one test (surefire forks a JVM for each class).
 */
@RunWith(RobolectricTestRunner.class)
public class UmengAnalyticsTest {

	private ActivityController<Fishrescue> game;
	private SharedPreferences counts;

	/** Runs the call between a resume and a pause, and gives the count once Umeng has changed it. */
	private int countAfter(String key, Runnable call) throws InterruptedException {
		// -1 when Umeng has never written the key.
		int before = counts.getInt(key, -1);
		game.resume();
		call.run();
		game.pause();
		// Waits at most 100 times 100 ms, 10 s; an unchanged count is returned after that.
		for (int tries = 0; tries < 100 && counts.getInt(key, -1) == before; tries++) {
			Thread.sleep(100);
		}
		return counts.getInt(key, -1);
	}

	@Test
	public void knownPurchaseAndLevelTypesAreRecordedAndUnknownOnesAreNot() throws Exception {
		// Paused first, since countAfter always resumes before it pauses again.
		game = Start.launch().pause();
		counts = game.get().getSharedPreferences("umeng_general_config", 0);
		// Purchase type 8 and the level call with 3 are unknown and record nothing.
		assertEquals(0, countAfter("gkvc", () -> {
			Fishrescue.tongjiGoumaiEvent(5, 8);
			Fishrescue.tongjiGuankaWith("3", 3);
		}));
		assertEquals(0, counts.getInt("ekvc", -1));

		assertEquals(1, countAfter("gkvc", () -> Fishrescue.tongjiGoumaiEvent(5, 1)));
		// Purchase type 4 records two game events, from 1 to 3.
		assertEquals(3, countAfter("gkvc", () -> Fishrescue.tongjiGoumaiEvent(5, 4)));
		assertEquals(4, countAfter("gkvc", () -> Fishrescue.tongjiGuankaWith("3", 0)));
		assertEquals(5, countAfter("gkvc", () -> Fishrescue.tongjiGuankaWith("3", 1)));
		countAfter("gkvc", () -> Fishrescue.tongjiGuankaWith("4", 0));
		// The two calls on level "4" add two game events together, 5 to 7.
		assertEquals(7, countAfter("gkvc", () -> Fishrescue.tongjiGuankaWith("4", 2)));
		// A purchase records its "buyStart" as a plain event, not a game event.
		assertEquals(1, countAfter("ekvc", () -> Fishrescue.buyCoins(1, 9)));
	}
}
