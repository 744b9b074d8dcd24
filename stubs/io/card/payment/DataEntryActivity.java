// Stand-in for card.io's manual card entry screen.
package io.card.payment;

import android.app.Activity;

/**
 * Empty here, unlike card.io's card entry form.
 */
public class DataEntryActivity extends Activity {
}
