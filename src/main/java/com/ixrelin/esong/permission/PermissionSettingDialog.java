/*
 * Dialog asking the user to turn on permissions in system settings, with text listing the titles
 * of those still denied. The Settings button opens this app's details page and falls back to the
 * general settings screen. Cancel dismisses the dialog and reports DENY. Once the caller adds it
 * to a Lifecycle, every ON_RESUME, such as returning from settings, checks the stored list again.
 * If nothing is still denied, the dialog dismisses and reports onGranted; otherwise the stored
 * list and the text shrink to the permissions still denied.
 */
package com.ixrelin.esong.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.ixrelin.esong.R;
import com.ixrelin.esong.dialog.BaseDialog;
import com.ixrelin.esong.entity.PermissionInfo;
import com.ixrelin.sdk.permission.PermissionHelp;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：跳转设置页去开启权限
 */
public class PermissionSettingDialog extends BaseDialog implements View.OnClickListener, LifecycleObserver {
    private final String TAG = getClass().getSimpleName();
    private OnPermissionListener onPermissionListener;
    private TextView contentTv;
    private List<PermissionInfo> applyDenyPermissionInfoList;

    public PermissionSettingDialog(Context context, List<PermissionInfo> applyDenyPermissionInfoList) {
        super(context, R.style.common_alert_dialog_style);
        this.applyDenyPermissionInfoList = applyDenyPermissionInfoList;
    }

    public void setOnPermissionListener(OnPermissionListener onPermissionListener) {
        this.onPermissionListener = onPermissionListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_module_dialog_permission_setting);
        contentTv = findViewById(R.id.tv_content);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_setting).setOnClickListener(this);

        contentTv.setText(getApplyDenyPermissionsContent(applyDenyPermissionInfoList));
    }

    /**
     * contentTv is assigned in onCreate, so a resume before creation would throw; the catch
     * absorbs that and the dialog stays as it is.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        try {
            List<PermissionInfo> denyPermissionInfoList = getDenyPermissionInfoList(getContext(), applyDenyPermissionInfoList);
            if (denyPermissionInfoList.isEmpty()) {
                // Dismissing before the callback means the dialog is already gone when the
                // listener runs.
                dismiss();
                onGranted(onPermissionListener);
            } else {
                // Narrowing the stored list means later resumes and the displayed text consider
                // only the permissions still denied.
                applyDenyPermissionInfoList = denyPermissionInfoList;
                contentTv.setText(getApplyDenyPermissionsContent(denyPermissionInfoList));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always returns a new list, never null. A null input gives an empty list, which onResume
     * treats as all granted. If a check throws partway, the permissions collected so far are
     * returned.
     */
    private List<PermissionInfo> getDenyPermissionInfoList(Context context, List<PermissionInfo> applyDenyPermissionInfoList) {
        List<PermissionInfo> denyPermissionInfoList = new ArrayList<>();
        if (applyDenyPermissionInfoList != null) {
            try {
                for (PermissionInfo permissionInfo : applyDenyPermissionInfoList) {
                    if (!PermissionHelp.isPermissionGranted(context, permissionInfo.getName())) {
                        denyPermissionInfoList.add(permissionInfo);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return denyPermissionInfoList;
    }

    private String getApplyDenyPermissionsContent(List<PermissionInfo> applyDenyPermissionInfoList) {
        String permissionsContent = "";
        try {
            StringBuilder builder = new StringBuilder();
            // Each title gets a leading separator, and the first character is then cut off.
            // Example: titles A and B build "、A、B", which becomes "A、B". A null list throws here,
            // leaving only the fixed suffix as the text.
            for (PermissionInfo info : applyDenyPermissionInfoList) {
                builder.append("、").append(info.getTitle());
            }
            permissionsContent = builder.toString();
            if (!TextUtils.isEmpty(permissionsContent)) {
                permissionsContent = permissionsContent.substring(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return permissionsContent + "已关闭，开启后以便您使用相关功能。";
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            dismiss();
            // The dialog is dismissed first, then DENY is reported to the listener.
            onDeny(onPermissionListener);
        } else if (id == R.id.btn_setting) {
            openPermissionSetting(getContext());
        }
    }

    /** 打开权限设置 */
    private void openPermissionSetting(Context context){
        try {
            String packageName = context.getApplicationContext().getPackageName();
            Uri uri = Uri.parse("package:" + packageName);
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK;
            // without it startActivity throws.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // Reached when the app details page cannot be opened, so the user still lands in
            // settings.
            openSystemSetting(context);
        }
    }

    /** 打开系统设置 */
    private void openSystemSetting(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exceptions thrown by the listener are caught here so they cannot escape the click handler.
     */
    private void onDeny(OnPermissionListener onPermissionListener) {
        if (onPermissionListener != null) {
            try {
                onPermissionListener.onPermissionFail(PermissionFailType.DENY);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Exceptions thrown by the listener are caught here so they cannot escape the resume handler.
     */
    private void onGranted(OnPermissionListener onPermissionListener) {
        if (onPermissionListener != null) {
            try {
                onPermissionListener.onGranted();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
