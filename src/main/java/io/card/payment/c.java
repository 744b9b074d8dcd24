package io.card.payment;

import android.content.Intent;

final class c implements Runnable
{
    private CardIOActivity a;;

    c(CardIOActivity cardIOActivity)
    {
        a = cardIOActivity;
    }

    @Override
    public final void run()
    {
        String s = CardIOActivity.c;
        a.getWindow().clearFlags(1024);
        a.getWindow().addFlags(512);
        Intent intent = new Intent(a, DataEntryActivity.class);
        if(a.g != null)
        {
            a.g.c();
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
        intent.putExtras(a.getIntent());
        intent.addFlags(0x40810000);
        a.startActivityForResult(intent, CardIOActivity.f);
    }
}
