// Stand-in for the Adobe AIR runtime: receives the activity results of AIR's activity.
package com.adobe.air;

import android.content.Intent;

public interface ActivityResultCallback {
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
