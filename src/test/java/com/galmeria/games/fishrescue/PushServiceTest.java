/*
 * Checks how addNotify and stopNotity drive PushService. addNotify starts a refill lasting the
 * given number of seconds. stopNotity, run on quitting, schedules the comeback alarm for the time
 * left, or nothing if no time is left. The alarm is fired by hand, and the posted notification's
 * title, text and tap target are read back through Robolectric's shadows.
 */
package com.galmeria.games.fishrescue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

/** Jobs 3 and 9: the refill time and the comeback notification that quitting schedules. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

	private Fishrescue game;
	private ShadowAlarmManager alarms;
	private ShadowNotificationManager notifications;

	@Before
	public void launch() throws Exception {
		game = Start.launch().get();
		alarms = shadowOf(game.getSystemService(AlarmManager.class));
		notifications = shadowOf(game.getSystemService(NotificationManager.class));
	}

	/** Quits 120 s into a 600 s refill; the alarm is due 480 s later, and then fires. */
	private Notification quitDuringRefillAndFire() {
		// With a 600 s refill and 120 s elapsed, 600 - 120 = 480 s are left, so the trigger must
		// be now plus 480000 ms.
		Fishrescue.addNotify(600);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(120));
		game.stopNotity();
		assertEquals(1, alarms.getScheduledAlarms().size());
		ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(ShadowSystem.currentTimeMillis() + 480000, alarm.getTriggerAtMs());
		// fireAlarm delivers the broadcast to PushService.onReceive, and idling the main looper
		// lets the notification post before the count is checked.
		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, notifications.size());
		return notifications.getAllNotifications().get(0);
	}

	@Test
	public void quittingDuringARefillShowsTheComebackNotificationWhenItEnds() {
		Notification notification = quitDuringRefillAndFire();
		// The default locale gives the English strings, and tapping must open Fishrescue.
		assertEquals("Fishrescue", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("The energy heart is full of power, hurry back to continue challenging.",
				notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(Fishrescue.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "b+zh+Hans")
	public void theNotificationIsInChineseUnderAChineseLocale() {
		Notification notification = quitDuringRefillAndFire();
		assertEquals("海底大营救", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("体力心已经全部回满啦！赶紧回来继续挑战关卡哦～", notification.extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void nothingIsScheduledWhenTheRefillIsOverOrThereIsNone() {
		Fishrescue.addNotify(600);
		// At 600 s elapsed nothing is left, and a refill of 0 leaves nothing either; both cases
		// must schedule no alarm.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(600));
		game.stopNotity();
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		Fishrescue.addNotify(0);
		game.stopNotity();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void cleanAllNotificationRemovesTheShownNotificationAndThePendingAlarm() {
		quitDuringRefillAndFire();
		// A second alarm is set, so that a shown notification and a pending alarm both exist. The
		// cancel matches this alarm because alarmIntent always uses request code 0 and the
		// PushService component, and extras play no part in PendingIntent matching.
		PushService.addNotification(1000, "", "title", "text");
		PushService.cleanAllNotification();
		assertEquals(0, notifications.size());
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
}
