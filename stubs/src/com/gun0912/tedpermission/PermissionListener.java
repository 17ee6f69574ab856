/* Stand-in for TedPermission 2.x (gun0912.ted:tedpermission, not served; 3.x moved the API): the listener it calls. */
package com.gun0912.tedpermission;

import java.util.List;

public interface PermissionListener {

    void onPermissionGranted();

    void onPermissionDenied(List<String> deniedPermissions);
}
