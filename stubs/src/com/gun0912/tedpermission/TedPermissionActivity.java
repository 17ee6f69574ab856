/*
 * Stand-in for TedPermission 2.x's own screen (gun0912.ted:tedpermission, not served): shows the rationale, asks the
 * platform for the missing permissions and hands the answer to the waiting listener.
 */
package com.gun0912.tedpermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;

public class TedPermissionActivity extends Activity {

    static final String EXTRA_PERMISSIONS = "permissions";
    static final String EXTRA_RATIONALE = "rationale_message";
    static final Deque<PermissionListener> LISTENERS = new ArrayDeque<PermissionListener>();
    private static final int REQ_CODE_PERMISSION_REQUEST = 10;

    private String[] permissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        CharSequence rationale = getIntent().getCharSequenceExtra(EXTRA_RATIONALE);
        if (TextUtils.isEmpty(rationale)) {
            requestPermissions(permissions, REQ_CODE_PERMISSION_REQUEST);
            return;
        }
        // The dialog's button label is fixed Korean text in this stub; TedPermission takes it from
        // its localized string resources or from the builder's confirm text.
        new AlertDialog.Builder(this)
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(permissions, REQ_CODE_PERMISSION_REQUEST);
                    }
                }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] asked, int[] grantResults) {
        ArrayList<String> denied = new ArrayList<String>();
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        PermissionListener listener = LISTENERS.poll();
        finish();
        overridePendingTransition(0, 0);
        if (listener == null) {
            return;
        }
        if (denied.isEmpty()) {
            listener.onPermissionGranted();
        } else {
            listener.onPermissionDenied(denied);
        }
    }
}
