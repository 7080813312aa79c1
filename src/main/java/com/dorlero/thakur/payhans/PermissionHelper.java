/*
 * Checks at run time whether external storage may be read, and on API 23 and above asks the user
 * for it when it is missing. The caller gets true only when reading can go ahead now. False means
 * a request was started, and its answer arrives later through the activity's permission callback
 * with request code 123, so the caller must retry from there.
 */
package com.dorlero.thakur.payhans;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

public class PermissionHelper {

    /**
     * The context is cast to Activity on every path that requests permission, so passing a context
     * that is not an activity throws ClassCastException whenever the permission is missing.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean checkStoragePermission(final Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The context is expected to be an activity
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // When the system says a rationale should be shown, the request waits until the
                // user taps the dialog's positive button. Cancelling the dialog makes no request,
                // so the next call asks again.
                if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    //Show an explanation to the user asynchronously
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(true);
                    builder.setTitle("Permission necessary");
                    builder.setMessage("External storage permission is necessary");
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            android.support.v4.app.ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 123);
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } else {
                    // No explanation needed, request the permission directly
                    android.support.v4.app.ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 123);
                }
                return false;
            } else {
                return true;
            }
        } else {
            // Runtime permissions are not needed before API 23
            return true;
        }
    }
}
