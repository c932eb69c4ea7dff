package com.gallenex.ledgerbooks;

import static com.gallenex.ledgerbooks.LedgerTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class BalanceViewActivityTest {

    @Test
    public void toGetDialogAddsACredit() {
        storeBook("bal1", "10.00", "log1", "1 January 2026 10:00:00<0si#>Opening<0si#><0si#>10.00<0si#>10.00<0si#>#1");
        BalanceViewActivity ledger = openLedger("bal1", "log1", "Alice", "A1", settings());

        ledger.findViewById(R.id.balanceview_toget_textview).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.balance_to_get_amount_edittext)).setText("25.50");
        ((EditText) dialog.findViewById(R.id.balance_to_get_actv)).setText("Rent");
        dialog.findViewById(R.id.balance_to_get_save_textview).performClick();
        settle();

        assertEquals("35.50", ((TextView) ledger.findViewById(R.id.balanceview_balance_textview)).getText().toString());
        HashMap<String, String> newest = ledger.displayRows.get(0);
        assertEquals("Rent", newest.get("description"));
        assertEquals("25.50", newest.get("credits"));
        assertEquals("35.50", newest.get("balance"));
        assertEquals("#2", newest.get("serial"));
    }
}
