/*
 * Schedules, cancels and posts local notifications for a Unity app, taking its context from
 * UnityPlayer.currentActivity unless one is passed in. sendNotification puts the bar, title and
 * body text into an "MD_ALARM" broadcast, asks AlarmManager to deliver it delaySeconds later, and
 * copies the same texts into CZNotifyService's static fields. sendNoteTest posts a notification at
 * once from those static fields, and CZNotifyService calls it on its worker thread. startService
 * and stopService set CZNotifyService.shouldContinue, which decides whether that call happens.
 * cancelNotification rebuilds the same PendingIntent to cancel the alarm, then clears every
 * notification the app has posted.
 */
package com.norvatia.mdnotification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.util.Calendar;

public class CZLocalNotification
{
	// 通知を登録
	public void sendNotification( String sBarMsg, String sTitle, String sBody, int delaySeconds, int primary_key)
	{
		Log.i( "Unity", "SendNotificationStart" );
		// Needs a current Unity activity; with none set, the next line throws.
		Activity activity = UnityPlayer.currentActivity;
		Context context = activity.getApplicationContext();
		
		// delaySeconds counts from now, not an absolute time: 3600 fires one hour after the call.
		Intent  intent ;
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());

		// intentを生成
		intent = new Intent("MD_ALARM" );
		intent.putExtra( "BAR", sBarMsg );
		intent.putExtra( "TITLE", sTitle );
		intent.putExtra( "BODY", sBody );
		intent.putExtra( "PRIMARY_KEY", 0 );

		// A zero or negative delay gives a time already past, which AlarmManager delivers at once.
		calendar.add(Calendar.SECOND, delaySeconds );

		// Request code 0 and the same action make every call return the same PendingIntent, whose
		// extras FLAG_UPDATE_CURRENT overwrites. set then replaces the earlier alarm, so only the
		// latest call's alarm stays pending.
		PendingIntent pendingIntent = PendingIntent.getBroadcast( context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// 発生時刻と Intent を AlarmManager に登録
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP reads the time as wall-clock milliseconds and wakes the device to deliver it.
		alarmManager.set( AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent );
		
		// Service用に情報を保持
		CZNotifyService.ms_iFireTime = delaySeconds ;
		CZNotifyService.ms_sBar = sBarMsg ;
        CZNotifyService.ms_sTitle = sTitle+"notAlarm";
        CZNotifyService.ms_sBody = sBody ;
	}
	
	// 通知登録の解除
	public void cancelNotification()
	{
		Activity activity = UnityPlayer.currentActivity;
		Context context = activity.getApplicationContext();
		
		// Extras are ignored when PendingIntents are matched, so this bare intent with the same
		// action and request code finds the one from sendNotification.
		Intent intent = new Intent( "MD_ALARM" );
		PendingIntent pendingIntent = PendingIntent.getBroadcast( context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarmManager = (AlarmManager)context.getSystemService( Context.ALARM_SERVICE );
		alarmManager.cancel( pendingIntent );
		
		// バックグランドの反映を削除
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(
				Context.NOTIFICATION_SERVICE);
		// Removes every notification this app has posted, including those from sendNoteTest and
		// CZNotificationReceiver.
		notificationManager.cancelAll();
	}
	
	public void sendNoteTest(Context pContext)
	{
		Log.e("CZLocalNotification","(-_-)< IntentService: send start");
        
        Context context = pContext ;
        // With no context passed in, the current Unity activity's application context is used
        // instead.
        if( pContext == null )
        {
            Log.e("CZLocalNotification","(-_-)< context null");
            Activity activity = UnityPlayer.currentActivity;
            context = activity.getApplicationContext();
        }else{
            Log.e("CZLocalNotification","(-_-)< context not null");
        }
		// Math.random()*10000 truncates to 0..9999, so ids fall in 1..10000. Posts usually get
		// distinct ids and do not replace each other, but two posts can draw the same id.
		int notification_id = (int)(Math.random()*10000)+1;

		// Intent定義
		Intent intent = new Intent(context, UnityPlayerNativeActivity.class);	
		// Brings a running instance of the activity to the front instead of starting another one.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// PendingIntentを作成
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		int IconId;
		PackageManager pm = context.getPackageManager();
		ApplicationInfo info;			

		// If the app's own package cannot be found, the method returns without posting.
		try {
			info = pm.getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
			return;
		}
		// The application icon serves as both the small icon and the decoded large icon.
		IconId = info.icon;			

		Bitmap largeicon = BitmapFactory.decodeResource(context.getResources(), IconId);

		NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(
				context);

		// ステータスバーに表示されるテキスト
		notificationCompatBuilder.setContentIntent(contentIntent);
		notificationCompatBuilder.setTicker(CZNotifyService.ms_sBar );

		// アイコン
		notificationCompatBuilder.setSmallIcon( IconId );

		// タイトル
		notificationCompatBuilder.setContentTitle(CZNotifyService.ms_sTitle);

		// 通知詳細テキスト
		notificationCompatBuilder.setContentText(CZNotifyService.ms_sBody);

		// larrgeIcon
		notificationCompatBuilder.setLargeIcon(largeicon);

		// 通知時刻
		notificationCompatBuilder.setWhen( System.currentTimeMillis() );

		// 音・バイブ・ライトで通知する
		notificationCompatBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

		// 一度タップされたら消す
		notificationCompatBuilder.setAutoCancel(true);

		NotificationManager notificationManager = (NotificationManager)context.getSystemService(
				Context.NOTIFICATION_SERVICE);
		// 通知の登録
		notificationManager.notify(notification_id, notificationCompatBuilder.build());

		Log.i( "Unity", "END sendNotification()");
	}

	public void startService()
	{
		Activity activity = UnityPlayer.currentActivity;
		Context context = activity.getApplicationContext();
		// CZNotifyService runs onHandleIntent on its own worker thread, which calls sendNoteTest.
		Intent intent = new Intent( context, CZNotifyService.class );
		// Set before starting, so the service's run posts even after an earlier stopService.
		CZNotifyService.shouldContinue = true ;
		activity.startService(intent);
	}

	public void stopService()
	{
		// Only clears the flag; a run that has not begun then posts nothing, until startService sets
		// it back to true.
		CZNotifyService.shouldContinue = false ;
	}
}
