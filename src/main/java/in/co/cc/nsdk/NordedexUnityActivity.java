/*
 * Unity host activity that forwards its lifecycle, activity-result and permission-result callbacks
 * to the static NAZARASDK entry points. An analytics session opens in onStart and closes in
 * onStop, and pause, resume and destroy are relayed too. Back presses are swallowed, while new
 * intents and configuration changes reach only the Unity base class.
 */
package in.co.cc.nsdk;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;

import com.unity3d.player.UnityPlayerActivity;

import in.co.cc.nsdk.utils.NLog;

public class NordedexUnityActivity extends UnityPlayerActivity
 {


 	@Override
 	protected void onStart() {
 		super.onStart();
 		NAZARASDK.Analytics.startSession(this);
 	}

 	@Override
 	protected void onStop() {
 		// This mirrors onStart in reverse: SDK teardown runs before the superclass here, whereas
 		// SDK setup there runs after it.
 		NAZARASDK.Analytics.stopSession(this);
 		super.onStop();
 	}

 	@Override
 	protected void onPause() {
 		super.onPause();
 		NAZARASDK.onPause(this);
 	}

 	@Override
 	protected void onResume() {
 		super.onResume();
 		NAZARASDK.onResume(this);
 	}
 	
	@Override
 	protected void onDestroy() {
 		NAZARASDK.onDestroy();
 		super.onDestroy();
 	}

	@Override
 	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
 		NLog.i("NordedexUnityActivity onActivityResult requestCode "+requestCode+" resultCode "+resultCode);
	 	// The SDK sees the result before the Unity base class does.
	 	NAZARASDK.onActivityResult(requestCode, resultCode, data);
 		super.onActivityResult(requestCode, resultCode, data);

 	}

	@TargetApi(Build.VERSION_CODES.M)
 	@Override
 	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
 		NLog.i("NordedexUnityActivity onRequestPermissionsResult requestCode "+requestCode);
 		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
 		// Here the order is reversed, and the base class handles the permission result before the
 		// SDK.
 		NAZARASDK.onRequestPermissionsResult(requestCode, permissions, grantResults);
 	}
	
 	// Back presses are ignored.
 	@Override
 	public void onBackPressed() {

 	}

 	@Override
 	protected void onNewIntent(Intent intent) {
 		super.onNewIntent(intent);
     }

 	@Override
 	public void onConfigurationChanged(Configuration newConfig) {
 		super.onConfigurationChanged(newConfig);
 	}
 }
