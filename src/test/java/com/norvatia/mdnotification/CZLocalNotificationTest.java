/*
 * Drives the plugin through Robolectric after a Unity player activity has been set up, then checks
 * what Android holds: scheduled alarms, posted notifications and started services. The tests cover
 * a later schedule replacing an earlier one, an alarm delivered to the receiver registered for
 * "MD_ALARM", cancelling, and posting either directly or through the manifest's service. The
 * direct and service paths expect the title with "notAlarm" appended. `assertPosted` is the shared
 * check that exactly one matching notification exists.
 */
package com.norvatia.mdnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

/**
 * The plugin as the app joins it: Unity's activity is running, and Android delivers the alarm and
 * starts the service from the app's manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class CZLocalNotificationTest
{
	private Activity activity;
	private ShadowAlarmManager alarms;
	private NotificationManager notifications;
	private final CZLocalNotification plugin = new CZLocalNotification();

	@Before
	public void startUnity()
	{
		// `setup()` runs `onCreate`, which sets `UnityPlayer.currentActivity` to this activity
		// before any plugin call.
		activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
		alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Passes only when exactly one notification is posted, with these texts and the app's icon.
	 */
	private void assertPosted(String ticker, String title, String text)
	{
		List<Notification> posted = shadowOf(notifications).getAllNotifications();
		assertEquals(1, posted.size());
		Notification notification = posted.get(0);
		assertEquals(ticker, notification.tickerText.toString());
		assertEquals(title, shadowOf(notification).getContentTitle());
		assertEquals(text, shadowOf(notification).getContentText());
		// Rules out a zero icon, so the next equality cannot pass with both sides unset.
		assertNotEquals(0, activity.getApplicationInfo().icon);
		assertEquals(activity.getApplicationInfo().icon, notification.icon);
	}

	@Test
	public void sendNotificationSchedulesOneWakeUpAlarmThatALaterCallReplaces()
	{
		plugin.sendNotification("bar", "title", "body", 60, 7);
		// Taken between the two calls, so the 1000 ms tolerance covers both: expected trigger is
		// now + 3,600,000 ms.
		long now = System.currentTimeMillis();
		plugin.sendNotification("bar", "title", "body", 3600, 7);

		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		// A single alarm shows the second call replaced the first instead of adding one.
		assertEquals(1, scheduled.size());
		assertEquals(AlarmManager.RTC_WAKEUP, scheduled.get(0).type);
		assertEquals(now + 3600 * 1000L, scheduled.get(0).triggerAtTime, 1000);
	}

	@Test
	public void deliveredAlarmPostsTheNotificationAndAnotherActionPostsNothing()
	{
		plugin.sendNotification("bar", "title", "body", 60, 7);
		alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
		// Idling the main looper delivers the broadcast from the fired alarm.
		shadowOf(Looper.getMainLooper()).idle();

		assertPosted("bar", "title", "body");

		BroadcastReceiver receiver = shadowOf(activity.getApplication())
				.getReceiversForIntent(new Intent("MD_ALARM")).get(0);
		// Clearing the first post first makes the zero count below show that the "OTHER" action
		// posted nothing.
		notifications.cancelAll();
		receiver.onReceive(activity, new Intent("OTHER"));
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void cancelNotificationLeavesNoAlarmAndNoNotification()
	{
		plugin.sendNotification("bar", "title", "body", 60, 7);
		// Posts a notification so the cancel has to clear both an alarm and a notification.
		plugin.sendNoteTest(null);
		plugin.cancelNotification();

		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void sendNoteTestPostsTheServiceStaticsThroughUnitysActivity()
	{
		plugin.sendNotification("bar", "title", "body", 60, 7);
		plugin.sendNoteTest(null);

		assertPosted("bar", "titlenotAlarm", "body");
	}

	@Test
	public void startServiceStartsTheManifestsServiceWhichPosts()
	{
		plugin.sendNotification("bar", "title", "body", 60, 7);
		plugin.startService();

		Intent started = shadowOf(activity).getNextStartedService();
		// A non-null resolution shows the intent names a service declared in the manifest;
		// `handleIntent` then runs it synchronously.
		assertNotNull(activity.getPackageManager().resolveService(started, 0));
		Robolectric.buildIntentService(CZNotifyService.class, started).create().handleIntent();
		assertPosted("bar", "titlenotAlarm", "body");
	}
}
