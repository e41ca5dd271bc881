/*
 * Unity host activity that forwards deep links to Unity, from both the launch intent and intents
 * delivered later.
 */
package com.jallenor.app.framework;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.jallenor.framework.unity.SGCross;
import com.unity3d.player.UnityPlayerActivity;

public class SGUnityActivity extends UnityPlayerActivity {


	void OnDeepLink(Intent intent) {
		try
		{
			if(intent == null)
				return;
			String deeplink =intent.getStringExtra("sgdeeplink");
			// Only intents carrying the marker extra set by SGLinkActivity count; their data URI
			// string becomes the onDeeplink message, and exceptions are only logged.
			if(deeplink!= null && "sgdeeplink".equals(deeplink))
			{

				Log.e("SG",intent.getDataString());
				SGCross.SentUnityMessage("onDeeplink",intent.getDataString());

			}
		}
		catch (Exception e)
		{
			Log.e("SG",e.toString());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OnDeepLink(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		OnDeepLink(intent);
	}
}
