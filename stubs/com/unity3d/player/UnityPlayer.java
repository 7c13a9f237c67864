// Stand-in for the Unity engine: only the member that the plugin reads.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer
{
	public static Activity currentActivity;
}
