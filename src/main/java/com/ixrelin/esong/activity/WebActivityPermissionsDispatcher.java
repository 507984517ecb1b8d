/*
 * Checks runtime permissions before WebActivity's camera, code-scan and location actions run. If
 * the permissions are already held, the action runs at once. Otherwise the system dialog is
 * requested with a per-action code, and onRequestPermissionsResult, forwarded from the activity,
 * routes grant or denial back by that code. Only the camera action carries an argument, so it is
 * parked in a static pending request until the result arrives.
 */
package com.ixrelin.esong.activity;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.ixrelin.esong.entity.PictureObtainInfo;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class WebActivityPermissionsDispatcher {
  /**
   * Request codes must match between the requests below and the switch in
   * onRequestPermissionsResult.
   */
  private static final int REQUEST_OPENCAMERA = 1;

  /**
   * Holds at most one pending camera request; a second request made before the result replaces the
   * first.
   */
  private static GrantableRequest PENDING_OPENCAMERA;

  private static final int REQUEST_REQUESTLOCATIONPERMISSION = 2;

  private static final int REQUEST_SCANCODE = 3;

  private static final String[] PERMISSION_OPENCAMERA = new String[] {"android.permission.CAMERA"};

  /**
   * verifyPermissions requires every result granted, so both location permissions are needed.
   */
  private static final String[] PERMISSION_REQUESTLOCATIONPERMISSION = new String[] {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};

  private static final String[] PERMISSION_SCANCODE = new String[] {"android.permission.CAMERA"};

  private WebActivityPermissionsDispatcher() {
  }

  static void requestLocationPermissionWithPermissionCheck(@NonNull WebActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_REQUESTLOCATIONPERMISSION)) {
      target.requestLocationPermission();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_REQUESTLOCATIONPERMISSION, REQUEST_REQUESTLOCATIONPERMISSION);
    }
  }

  static void openCameraWithPermissionCheck(@NonNull WebActivity target, PictureObtainInfo transferInfo) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_OPENCAMERA)) {
      target.openCamera(transferInfo);
    } else {
      PENDING_OPENCAMERA = new WebActivityOpenCameraPermissionRequest(target, transferInfo);
      ActivityCompat.requestPermissions(target, PERMISSION_OPENCAMERA, REQUEST_OPENCAMERA);
    }
  }

  static void scanCodeWithPermissionCheck(@NonNull WebActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SCANCODE)) {
      target.scanCode();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_SCANCODE, REQUEST_SCANCODE);
    }
  }

  static void onRequestPermissionsResult(@NonNull WebActivity target, int requestCode,
      @NonNull int[] grantResults) {
    // Unknown request codes fall through and are ignored.
    switch (requestCode) {
      case REQUEST_OPENCAMERA:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          if (PENDING_OPENCAMERA != null) {
            PENDING_OPENCAMERA.grant();
          }
        } else {
          target.showDeniedForCamera();
        }
        // Cleared whether granted or denied, so a stale request cannot fire on a later result.
        PENDING_OPENCAMERA = null;
        break;
      case REQUEST_REQUESTLOCATIONPERMISSION:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.requestLocationPermission();
        } else {
          target.locationPermissionDenied();
        }
        break;
      case REQUEST_SCANCODE:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.scanCode();
        } else {
          target.showDeniedForCamera();
        }
        break;
      default:
        break;
    }
  }

  /**
   * Keeps the activity only through a weak reference, so a pending request does not hold a
   * destroyed activity. Each method does nothing once that activity has been collected.
   */
  private static final class WebActivityOpenCameraPermissionRequest implements GrantableRequest {
    private final PictureObtainInfo info;

    private final WeakReference<WebActivity> weakTarget;

    private WebActivityOpenCameraPermissionRequest(@NonNull WebActivity target,
                                                   PictureObtainInfo transferInfo) {
      this.weakTarget = new WeakReference<WebActivity>(target);
      this.info = transferInfo;
    }

    @Override
    public void proceed() {
      WebActivity target = weakTarget.get();
      if (target == null) return;
      // Asks for the camera permission again with the same code, so the result returns through the
      // same switch branch.
      ActivityCompat.requestPermissions(target, PERMISSION_OPENCAMERA, REQUEST_OPENCAMERA);
    }

    @Override
    public void cancel() {
      WebActivity target = weakTarget.get();
      if (target == null) return;
      target.showDeniedForCamera();
    }

    @Override
    public void grant() {
      WebActivity target = weakTarget.get();
      if (target == null) return;
      target.openCamera(info);
    }
  }
}
