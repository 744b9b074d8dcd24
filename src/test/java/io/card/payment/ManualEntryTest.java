/*
 * A single Robolectric test builds CardIOActivity with requireExpiry set, puts 10 in the static
 * CardIOActivity.f and a fresh Bundle in scanner.j, then runs c twice and checks the intent
 * started for a result after each run.
 */
package io.card.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** card.io's part: its activity runs c to leave the scanner for DataEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class ManualEntryTest {

	@Test
	public void theScanResultGoesOnToDataEntryElseManualEntryIsAskedFor() {
		CardIOActivity scanner = Robolectric.buildActivity(CardIOActivity.class,
				new Intent().putExtra("io.card.payment.requireExpiry", true)).setup().get();
		CardIOActivity.f = 10;
		Bundle scanResult = new Bundle();
		scanner.j = scanResult;
		new c(scanner).run();
		ShadowActivity.IntentForResult entry = shadowOf(scanner).getNextStartedActivityForResult();
		assertEquals(DataEntryActivity.class.getName(), entry.intent.getComponent().getClassName());
		// The test expects the 10 set in f back as the request code, the same Bundle instance as
		// the scanResult extra, and j null afterwards.
		assertEquals(10, entry.requestCode);
		assertSame(scanResult, entry.intent.getParcelableExtra("io.card.payment.scanResult"));
		assertNull(scanner.j);
		assertTrue(entry.intent.getBooleanExtra("io.card.payment.requireExpiry", false));

		// With j now null, the second run is expected to start an intent that asks for manual
		// entry and carries no scanResult.
		new c(scanner).run();
		Intent manual = shadowOf(scanner).getNextStartedActivityForResult().intent;
		assertTrue(manual.getBooleanExtra("io.card.payment.manualEntryScanResult", false));
		assertFalse(manual.hasExtra("io.card.payment.scanResult"));
	}
}
