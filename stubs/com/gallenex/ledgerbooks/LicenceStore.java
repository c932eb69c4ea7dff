// Stand-in for the app store's purchase check: it answers unpaid. Only a test may set it (paidForTest).
package com.gallenex.ledgerbooks;

import android.content.Context;

class LicenceStore {

    static boolean paidForTest = false;

    static boolean isPaid(Context context) {
        return paidForTest;
    }
}
