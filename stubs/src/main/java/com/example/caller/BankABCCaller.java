/* Stand-in for the ABC bank (农行掌银) app caller (com.example.caller): only the members this app calls; not the real library. */
package com.example.caller;

import android.content.Context;

/** The bank app is never available here, and starting it does nothing. */
public class BankABCCaller {

    private BankABCCaller() {
    }

    public static boolean isBankABCAvaiable(Context context) {
        return false;
    }

    public static void startBankABC(Context context, String appPackage, String resultActivity, String method, String token) {
    }
}
