/*
 * Finds which permissions are not yet granted and asks for them, either directly on a caller's
 * activity or through PermissionActivity. request stores the listener in the static pending field
 * and starts PermissionActivity with the missing names. That activity's result callback clears
 * pending and runs the listener only when every answer was a grant. When nothing is missing, the
 * listener runs at once and no screen opens. pending is a single static slot, so a second request
 * started before the first is answered replaces the first listener.
 */
package com.galrilix.core.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions. The apply methods take any context (application, service or activity): they
 * ask through PermissionActivity, a transparent screen of this library (the app's manifest
 * registers it as com.galrilix.core.util.PermissionUtil$PermissionActivity).
 */
public class PermissionUtil {

    public static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    private static final String[] STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private static final String[] PHOTO = {Manifest.permission.CAMERA};

    /**
     * checkPermission sends this code on the caller's own activity, so that answer reaches that
     * activity's callback, not PermissionActivity.
     */
    private static final int REQUEST_CODE = 1001;
    private static final String EXTRA_PERMISSIONS = "permissions";

    /** Waits for the answer of the request in progress. */
    private static PromiseListener pending;

    public interface PromiseListener {
        /** Runs once every asked permission is granted. */
        void then();
    }

    /** Asks the activity's user for whichever of the permissions are missing. */
    public static void checkPermission(Activity activity, String[] permissions) {
        String[] missing = missing(activity, permissions);
        if (missing.length > 0) {
            ActivityCompat.requestPermissions(activity, missing, REQUEST_CODE);
        }
    }

    public static boolean hasStoragePermission(Context context) {
        return missing(context, STORAGE).length == 0;
    }

    public static void applyStoragePermission(Context context, PromiseListener listener) {
        request(context, STORAGE, listener);
    }

    public static boolean hasTakePhotoPermission(Context context) {
        return missing(context, PHOTO).length == 0;
    }

    public static void applyPhotoPermission(Context context) {
        request(context, PHOTO, null);
    }

    /**
     * Keeps, in input order, only the permissions not yet granted; an empty array means all are
     * granted, which the has methods test.
     */
    private static String[] missing(Context context, String[] permissions) {
        List<String> list = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                list.add(permission);
            }
        }
        return list.toArray(new String[0]);
    }

    private static void request(Context context, String[] permissions, PromiseListener listener) {
        String[] missing = missing(context, permissions);
        if (missing.length == 0) {
            if (listener != null) {
                listener.then();
            }
            return;
        }
        // pending must be set before the screen starts so that its result callback finds the
        // listener.
        pending = listener;
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, missing);
        // Contexts that are not activities, such as the application or a service, need a new task
        // to start the screen.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Transparent screen that shows the system permission request and reports its answer. */
    public static class PermissionActivity extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
            if (permissions == null || permissions.length == 0) {
                finish();
            } else if (savedInstanceState == null) {
                ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // An empty grantResults, which Android delivers when the request is interrupted,
            // counts as denied; otherwise every result must be a grant, e.g. {GRANTED, DENIED}
            // gives false.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            // pending is taken and cleared before the listener runs, so a listener that starts
            // another request sets a new pending that is not then wiped.
            PromiseListener listener = pending;
            pending = null;
            finish();
            if (granted && listener != null) {
                listener.then();
            } else if (!granted) {
                T.showShort(this, "权限被拒绝，无法继续");
            }
        }
    }
}
