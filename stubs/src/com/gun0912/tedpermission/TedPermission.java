/*
 * Stand-in for TedPermission 2.x (gun0912.ted:tedpermission, not served; 3.x moved the API). Checks the permissions
 * with the platform; when some are missing it opens TedPermissionActivity, which shows the rationale, asks for them
 * and tells the listener granted or denied.
 */
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;

public class TedPermission {

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PermissionListener listener;
        private String[] permissions = new String[0];
        private CharSequence rationaleMessage;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder setRationaleMessage(CharSequence rationaleMessage) {
            this.rationaleMessage = rationaleMessage;
            return this;
        }

        public void check() {
            ArrayList<String> needed = new ArrayList<String>();
            for (String permission : permissions) {
                if (Build.VERSION.SDK_INT >= 23
                        && context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    needed.add(permission);
                }
            }
            // With no permissions set, this stub reports granted at once; TedPermission throws
            // IllegalArgumentException there, and also when no listener was set.
            if (needed.isEmpty()) {
                listener.onPermissionGranted();
                return;
            }
            TedPermissionActivity.LISTENERS.push(listener);
            Intent intent = new Intent(context, TedPermissionActivity.class)
                    .putExtra(TedPermissionActivity.EXTRA_PERMISSIONS, needed.toArray(new String[0]))
                    .putExtra(TedPermissionActivity.EXTRA_RATIONALE, rationaleMessage)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(intent);
        }
    }
}
