// Stand-in for the Adobe AIR runtime: receives the state changes of AIR's activity.
package com.adobe.air;

import android.content.res.Configuration;

public interface StateChangeCallback {
	void onActivityStateChanged(AndroidActivityWrapper.ActivityState state);

	void onConfigurationChanged(Configuration configuration);
}
