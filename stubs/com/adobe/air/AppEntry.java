// Stand-in for the Adobe AIR runtime: AIR's activity, which runs the game and hands its
// activity results and state changes to the extensions' listeners.
package com.adobe.air;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public class AppEntry extends Activity {
	private final AndroidActivityWrapper wrapper = AndroidActivityWrapper.GetAndroidActivityWrapper();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wrapper.setActivity(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (ActivityResultCallback listener : wrapper.resultListeners) {
			listener.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void changed(AndroidActivityWrapper.ActivityState state) {
		for (StateChangeCallback listener : wrapper.stateListeners) {
			listener.onActivityStateChanged(state);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		changed(AndroidActivityWrapper.ActivityState.STARTED);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		changed(AndroidActivityWrapper.ActivityState.RESTARTED);
	}

	@Override
	protected void onResume() {
		super.onResume();
		changed(AndroidActivityWrapper.ActivityState.RESUMED);
	}

	@Override
	protected void onPause() {
		super.onPause();
		changed(AndroidActivityWrapper.ActivityState.PAUSED);
	}

	@Override
	protected void onStop() {
		super.onStop();
		changed(AndroidActivityWrapper.ActivityState.STOPPED);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		changed(AndroidActivityWrapper.ActivityState.DESTROYED);
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		for (StateChangeCallback listener : wrapper.stateListeners) {
			listener.onConfigurationChanged(configuration);
		}
	}
}
