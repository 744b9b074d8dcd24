// Stand-in for card.io's scanning activity, with the obfuscated members that io.card.payment.c uses:
// no served card.io has them.
package io.card.payment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Parcelable;

public class CardIOActivity extends Activity {
	static Bitmap a;
	static int f;
	CardScanner g;
	Parcelable j;

	static void access$1700(CardIOActivity activity, Parcelable result) {
		activity.j = result;
	}
}

/** The camera scanner: c() stops it, b() gives its last frame; no camera runs here, so there is none. */
class CardScanner {
	void c() {
	}

	Bitmap b() {
		return null;
	}
}
