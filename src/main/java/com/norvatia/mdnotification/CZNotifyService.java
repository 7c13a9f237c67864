/*
 * IntentService that, on each start, posts one notification through
 * CZLocalNotification.sendNoteTest from its static text fields, unless shouldContinue has been
 * cleared. The static fields are written on the caller's thread and read on this service's worker
 * thread.
 */
package com.norvatia.mdnotification;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CZNotifyService extends IntentService
{
	/**
	 * IntentService needs this constructor
	 */
	public CZNotifyService(){
		// The system creates the service with this no-argument constructor; the name labels the
		// worker thread.
		super("CZNotifyService");
	};
	
	public CZNotifyService(String name)
	{
		super(name);
	}
	/**
	 * onHandleIntent() は別スレッドで動いている！
	 */
	public static volatile boolean shouldContinue = true;		//スレッドを終了するか否か
	public static int ms_iFireTime = 0 ;	// アラーム時間を保持する
	public static String ms_sBar = "";
	public static String ms_sTitle = "";
	public static String ms_sBody = "";
	/**
	 * Passed to sendNoteTest; while null, that method falls back to the current Unity activity's
	 * context.
	 */
	public static Context ms_Context = null ;
	
	/**
	 * 勝手に呼ばれる。
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		Log.d("CZNotifyService", "onHandleIntent Start");

		// 発火予定時刻（ログ出力のみ）
		long endTime = System.currentTimeMillis() + ms_iFireTime*1000;
		Log.d("CZNotifyService", "onHandleIntent " + String.valueOf(endTime));

		synchronized (this)
		{
			try
			{
				// False if stopService ran after the last startService.
				if (!shouldContinue)
				{
                    // Stops the service without posting anything.
                    stopSelf(); 
				}else{
                    CZLocalNotification notifyTest = new CZLocalNotification();
                    notifyTest.sendNoteTest(ms_Context);
                }
			}catch (Exception e)
			{}
		}
	}

}
