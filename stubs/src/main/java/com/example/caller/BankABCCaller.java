/* Stand-in for the ABC bank (农行掌银) app caller (com.example.caller): only the members this app calls; not the real library. */
package com.example.caller;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/** Looks for the bank app among the installed packages and starts it with the pay request. */
public class BankABCCaller {

    private static final String BANK_PACKAGE = "com.android.bankabc";

    private BankABCCaller() {
    }

    public static boolean isBankABCAvaiable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(BANK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Hands the pay request to the bank app, which answers by starting resultActivity. */
    public static void startBankABC(Context context, String appPackage, String resultActivity, String method, String token) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setPackage(BANK_PACKAGE);
        intent.putExtra("param", appPackage + "|" + resultActivity + "|" + method + "|TokenID=" + token);
        context.startActivity(intent);
    }
}
