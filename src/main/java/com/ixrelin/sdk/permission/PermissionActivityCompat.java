/*
 * Hosts the runtime permission dialog for PermissionHelp. It reads a listener id and a Permission
 * list from the intent that launched it, and asks the system only for entries that are not yet
 * granted. It writes each answer back into the same list objects, then hands the whole list to the
 * listener found in PermissionHolder before closing. onDestroy removes the listener from the
 * holder, so the listener is looked up by id each time rather than kept.
 */
package com.ixrelin.sdk.permission;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionActivityCompat extends AppCompatActivity {

    /**
     * Checked in onRequestPermissionsResult, so results from other requests are ignored.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 42;

    static final String EXTRA_PERMISSION_ID = "permission_id";
    static final String EXTRA_PERMISSION_LIST = "permission_list";

    private List<Permission> permissionList;
    private String permissionId;

    protected void onCreate(Bundle savedInstanceState) {
        TranslucentActivityBugUtil.setOrientation(this);
        super.onCreate(savedInstanceState);

        initData();
    }

    private void initData() {
        try {
            Intent intent = getIntent();
            permissionId = intent.getStringExtra(EXTRA_PERMISSION_ID);
            permissionList = (List<Permission>) intent.getSerializableExtra(EXTRA_PERMISSION_LIST);
            // A missing or empty list closes the activity without calling the listener; onDestroy
            // still unregisters it.
            if (permissionList == null || permissionList.isEmpty()) {
                finish();
                return;
            }
            requestPermission(permissionList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        if (TranslucentActivityBugUtil.isNeedRequestedOrientation(this)) {
            super.setRequestedOrientation(requestedOrientation);
        }
    }

    private void requestPermission(List<Permission> permissions) {
        List<String> requestPermissions = new ArrayList<>();
        // Only names that are not granted go to the system. For example, with CAMERA granted and
        // RECORD_AUDIO not, the dialog asks for RECORD_AUDIO alone.
        for (int index = 0; index < permissions.size(); index++) {
            Permission permission = permissions.get(index);
            if (!permission.isGranted()) {
                requestPermissions.add(permission.getName());
            }
        }

        // Nothing is left to ask, so the list is reported as given and the activity closes without
        // showing a dialog.
        if (requestPermissions.isEmpty()) {
            OnRequestPermissionsListener listener = PermissionHolder.getInstance()
                    .getOnRequestPermissionsListener(permissionId);
            if (listener != null) {
                listener.onRequestPermissionsResult(permissions);
            }
            finish();
            return;
        }

        ActivityCompat.requestPermissions(
                PermissionActivityCompat.this,
                getRequestPermissions(requestPermissions),
                PERMISSIONS_REQUEST_CODE);
    }

    private String[] getRequestPermissions(List<String> requestPermissions) {
        String[] tmpRequestPermissions = new String[requestPermissions.size()];
        for (int index = 0; index < requestPermissions.size(); index++) {
            tmpRequestPermissions[index] = requestPermissions.get(index);
        }
        return tmpRequestPermissions;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSIONS_REQUEST_CODE) {
            return;
        }

        try {
            // Pairs each name with the grant result at the same index, one result per requested
            // name.
            for (int index = 0; index < permissions.length; index++) {
                onRequestPermissionsResult(permissions[index], grantResults[index]);
            }

            OnRequestPermissionsListener listener = PermissionHolder.getInstance()
                    .getOnRequestPermissionsListener(permissionId);
            if (listener != null) {
                // Reports the full original list, so entries that were already granted appear
                // alongside the fresh answers.
                listener.onRequestPermissionsResult(permissionList);
            }
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates, in place, the first Permission whose name matches; names that are not in the list
     * are ignored. The rationale flag is read after the user answered, so it reflects the state
     * after this dialog.
     */
    private void onRequestPermissionsResult(String permissionName, int grantResult) {
        for (Permission permission : permissionList) {
            if (TextUtils.equals(permission.getName(), permissionName)) {
                boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissionName);
                boolean isGranted = grantResult == PackageManager.PERMISSION_GRANTED;
                permission.setGranted(isGranted);
                permission.setShouldShowRequestPermissionRationale(shouldShowRequestPermissionRationale);
                break;
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Zero resource ids turn off the closing animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity at once without calling the listener.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the listener so the holder's map does not keep it after this request ends.
        PermissionHolder.getInstance().unRegisterOnRequestPermissionsListener(permissionId);
    }

}
