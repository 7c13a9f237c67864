/*
 * Receives the "MD_ALARM" broadcast scheduled by CZLocalNotification.sendNotification and posts a
 * notification from its BAR, TITLE and BODY extras. The notification uses the application icon and
 * all default sound, vibration and lights, and a tap opens the Unity activity. The PRIMARY_KEY
 * extra becomes the notification id.
 */
package com.norvatia.mdnotification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.unity3d.player.UnityPlayerNativeActivity;

/**
 * 通知処理
 * アラーム受信時に通知を表示する
 *
 */
public class CZNotificationReceiver extends BroadcastReceiver
{
    public static Activity ms_Act = null;
    
	// アラーム受信時に通知を表示する
	@Override
	public void onReceive( Context context, Intent intent )
	{

        Log.e( "#### onReceive Start", "" );
		String sAction = intent.getAction();
		// アクションがMD_ALARMでなければ何もしない
		if
		(
				!sAction.equals("MD_ALARM" )
		)
		{
			Log.e( "CZNotificationReceiver", "(-_-)< ACTION not Match!!!" );
			return;
		}

		String sBarMsg = intent.getStringExtra( "BAR" );
        String sTitle = intent.getStringExtra( "TITLE" );
        String sBody = intent.getStringExtra( "BODY" );
        // Defaults to 0 when absent. A later post with the same id replaces the shown notification
        // instead of adding a second one.
        int primary_key = intent.getIntExtra( "PRIMARY_KEY", 0 );

        int IconId;
        
        // Matches the PendingIntent made in sendNoteTest, since launch flags are ignored in
        // matching; FLAG_UPDATE_CURRENT keeps it, so older notifications still open the activity.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, UnityPlayerNativeActivity.class),PendingIntent.FLAG_UPDATE_CURRENT);
		
		PackageManager pm = context.getPackageManager();
		ApplicationInfo info;			

		// If the package lookup fails, no notification is posted.
		try {
			info = pm.getApplicationInfo( context.getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
			return;
		}
		IconId = info.icon;			

		// decodeResource returns null when the icon resource is not a decodable bitmap, and then
		// no large icon is shown.
		Bitmap largeicon = BitmapFactory.decodeResource(context.getResources(), IconId);

		NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(context);

		// ステータスバーに表示されるテキスト
        notificationCompatBuilder.setContentIntent( contentIntent );
		notificationCompatBuilder.setTicker( sBarMsg );

		// アイコン
		notificationCompatBuilder.setSmallIcon( IconId );

		// タイトル
		notificationCompatBuilder.setContentTitle( sTitle );

		// 通知詳細テキスト
		notificationCompatBuilder.setContentText( sBody );

		// larrgeIcon
		notificationCompatBuilder.setLargeIcon( largeicon );

		// 通知時刻
		notificationCompatBuilder.setWhen( System.currentTimeMillis() );

        // DEFAULT_ALL covers sound, vibration and lights, the same set sendNoteTest lists one by
        // one.
        notificationCompatBuilder.setDefaults( Notification.DEFAULT_ALL);

		// 一度タップされたら消す
		notificationCompatBuilder.setAutoCancel(true);

		NotificationManager notificationManager = (NotificationManager)context.getSystemService( Context.NOTIFICATION_SERVICE );
		
		// 通知の登録
		notificationManager.notify( primary_key, notificationCompatBuilder.build() );
	}
}
