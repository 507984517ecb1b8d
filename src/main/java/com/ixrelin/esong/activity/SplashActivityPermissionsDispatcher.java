/*
 * Connects SplashActivity to the runtime request for phone state plus read and write storage. It
 * either takes the activity's granted path at once, or asks the system and later routes the result
 * back by request code.
 */
package com.ixrelin.esong.activity;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class SplashActivityPermissionsDispatcher {
  private static final int REQUEST_SHOWPHONEANDSTORAGE = 0;

  private static final String[] PERMISSION_SHOWPHONEANDSTORAGE = new String[] {"android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private SplashActivityPermissionsDispatcher() {
  }

  /**
   * Only when all three permissions are already held is the system request skipped; otherwise they
   * are requested together under code 0.
   */
  static void showPhoneAndStorageWithPermissionCheck(@NonNull SplashActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWPHONEANDSTORAGE)) {
      target.showPhoneAndStorage();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_SHOWPHONEANDSTORAGE, REQUEST_SHOWPHONEANDSTORAGE);
    }
  }

  static void onRequestPermissionsResult(@NonNull SplashActivity target, int requestCode,
      @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_SHOWPHONEANDSTORAGE:
        // One denied permission sends the activity down the denied path; results with other
        // request codes are ignored.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.showPhoneAndStorage();
        } else {
          target.showDeniedForPhoneAndStorage();
        }
        break;
      default:
        break;
    }
  }
}
