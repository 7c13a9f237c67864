/*
 * Runs the plugin's calls in the order Unity could make them: schedule, let the scheduled time
 * pass, start the service, then cancel. After each call it prints Android's state. Text, delay and
 * key come from system properties, with defaults when a property is unset. Alarms fire as
 * Robolectric's clock advances, so a single run shows the alarm being replaced by its
 * notification.
 */
package com.norvatia.mdnotification;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;

import java.time.Duration;

/**
 * Stands in for Unity calling the plugin, with Robolectric as the Android host and its clock (so the
 * plugin's package is instrumented); not part of the test run. It asserts nothing: it prints what
 * Android holds after each call.
 * mvn -q test -Dtest=UnityExample -Dbar=... -Dtitle=... -Dbody=... -Dseconds=... -Dkey=...
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.norvatia.mdnotification")
public class UnityExample
{
	@Test
	public void run()
	{
		Activity activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
		// Makes the shadow AlarmManager deliver an alarm once the looper clock passes its trigger
		// time.
		ShadowAlarmManager.setAutoSchedule(true);
		// A non-numeric value throws `NumberFormatException`; unset gives 60.
		int seconds = Integer.parseInt(System.getProperty("seconds", "60"));
		CZLocalNotification plugin = new CZLocalNotification();

		plugin.sendNotification(System.getProperty("bar", "Stamina"), System.getProperty("title", "Game"),
				System.getProperty("body", "Your stamina is full"), seconds,
				Integer.parseInt(System.getProperty("key", "1")));
		print(activity, "sendNotification");

		// With the default of 60, this advances the clock 60 s, reaching the trigger time set by
		// `sendNotification`.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		print(activity, seconds + " seconds");

		plugin.startService();
		Intent started = shadowOf(activity).getNextStartedService();
		Robolectric.buildIntentService(CZNotifyService.class, started).create().handleIntent();
		print(activity, "startService");

		plugin.cancelNotification();
		print(activity, "cancelNotification");
	}

	private static void print(Activity activity, String after)
	{
		System.out.println("After " + after + ":");
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
		{
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			// Remaining time uses Robolectric's clock and integer division, so a trigger 59,500 ms
			// ahead prints 59.
			System.out.println("  alarm in " + (alarm.triggerAtTime - ShadowSystem.currentTimeMillis()) / 1000
					+ " s: " + intent.getAction() + " " + intent.getExtras());
		}
		NotificationManager notifications =
				(NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		for (StatusBarNotification posted : notifications.getActiveNotifications())
		{
			Notification notification = posted.getNotification();
			// The icon is printed only as set or unset; a tap's target is the component class of
			// the content intent's saved intent.
			System.out.println("  notification " + posted.getId() + ": ticker " + notification.tickerText
					+ ", title " + shadowOf(notification).getContentTitle()
					+ ", text " + shadowOf(notification).getContentText()
					+ ", icon " + (notification.icon != 0) + ", a tap opens "
					+ shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		}
	}
}
