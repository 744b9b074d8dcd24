/*
 * Runnable that takes the scanning activity out of fullscreen and starts DataEntryActivity for a
 * result. It passes either the scan result held in a.j or a manual-entry flag, plus all extras of
 * the activity's own intent.
 */
package io.card.payment;

import android.content.Intent;
import android.view.WindowManager;

final class c implements Runnable
{
    private CardIOActivity a;

    c(CardIOActivity cardIOActivity)
    {
        a = cardIOActivity;
    }

    @Override
    public final void run()
    {
        a.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        Intent intent = new Intent(a, DataEntryActivity.class);
        if(a.g != null)
        {
            a.g.c();
            // The earlier static value is recycled, unless it already was, before a.g.b() replaces
            // it.
            if(CardIOActivity.a != null && !CardIOActivity.a.isRecycled())
                CardIOActivity.a.recycle();
            CardIOActivity.a = a.g.b();
        }
        if(a.j != null)
        {
            intent.putExtra("io.card.payment.scanResult", a.j);
            CardIOActivity.access$1700(a, null);
        } else
        {
            intent.putExtra("io.card.payment.manualEntryScanResult", true);
        }
        // These extras are added after the result extras, so a key of the same name in the
        // activity's intent overwrites them.
        intent.putExtras(a.getIntent());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        a.startActivityForResult(intent, CardIOActivity.f);
    }
}
