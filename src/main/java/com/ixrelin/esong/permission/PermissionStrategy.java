/*
 * Runs a runtime-permission flow for an Activity. checkPermission finds which configured
 * permissions are not granted, classifies the denied set as FORCE, APPLY or IGNORE, and shows an
 * ApplyPermissionDialog; confirming it requests the permissions through PermissionHelp, whose
 * results arrive in onPermissionsResult. That method reports success, keeps a non-cancellable
 * ForcePermissionAgainDialog up while a FORCE permission stays denied, or offers a settings dialog
 * for denied APPLY permissions before reporting DENY. The activity, the full permission list, the
 * listener, the again-dialog and the isRequestingPermission flag are instance state shared by all
 * these callbacks. onFreshForcePermission re-evaluates current grant state while the again-dialog
 * is showing, which covers changes made in the settings screen that dialog can open.
 */
package com.ixrelin.esong.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.ixrelin.esong.dialog.ApplyPermissionDialog;
import com.ixrelin.esong.entity.PermissionInfo;
import com.ixrelin.sdk.permission.OnRequestPermissionsListener;
import com.ixrelin.sdk.permission.Permission;
import com.ixrelin.sdk.permission.PermissionHelp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 权限处理策略
 * 权限大致可以分为3类：
 * 1.强制权限，该权限为应用必开权限，不开不可
 * 2.申请权限，该权限为应用建议打开权限，但不是必须打开权限
 * 3.忽略权限,不做处理

 * 检查是否存在未开启的强制权限，如果存在则弹出应用权限申请框引导用户打开，如果在申请框确定后仍然没有打开，
 * 则再次弹出强制权限的申请页面。

 * 如果权限全部打开，则应用正常执行操作。
 */
public class PermissionStrategy {

    private final String TAG = this.getClass().getSimpleName();
    private Activity activity;
    /**
     * The full configured list; onPermissionsResult and the again-dialog always re-read this list
     * rather than the subset last requested, so a single-permission retry is still judged against
     * every entry.
     */
    private List<PermissionInfo> permissionInfoList;
    private OnPermissionListener onPermissionListener;
    //是否正在申请权限(避免错误拒绝了权限)
    private boolean isRequestingPermission;

    /**
     * Kept so later results or refreshes can update or dismiss it; null until the first FORCE
     * denial after a request, and still referenced after dismissal, so every use also tests
     * isShowing().
     */
    private ForcePermissionAgainDialog forcePermissionAgainDialog;

    /**
     * Only the build factories create instances and nothing is validated here; checkPermission
     * silently does nothing if activity, list or listener is null or the list is empty.
     */
    private PermissionStrategy(Activity activity, List<PermissionInfo> permissionInfoList,
                               OnPermissionListener onPermissionListener) {
        this.activity = activity;
        this.permissionInfoList = permissionInfoList;
        this.onPermissionListener = onPermissionListener;
    }

    public static PermissionStrategy build(Activity activity, List<PermissionInfo> list,
                                           OnPermissionListener onPermissionListener) {
        return new PermissionStrategy(activity, list, onPermissionListener);
    }

    /**
     * Wraps the single permission in a new one-element list so it goes through the same list-based
     * flow.
     */
    public static PermissionStrategy build(Activity activity, PermissionInfo permissionInfo, OnPermissionListener
            onPermissionListener) {
        List<PermissionInfo> tempList = new ArrayList<>();
        tempList.add(permissionInfo);
        return new PermissionStrategy(activity, tempList, onPermissionListener);
    }

    /**
     * 检查权限
     *
     * @return 当前对象
     */
    public PermissionStrategy checkPermission() {
        try {
            // Missing input or an empty list makes the call a no-op with no listener callback at
            // all.
            if (activity != null && permissionInfoList != null && !permissionInfoList.isEmpty()
                    && onPermissionListener != null) {
                //获取拒绝的权限列表
                List<PermissionInfo> denyPermissionInfoList = getDenyPermissionInfoList(activity, permissionInfoList);
                if (denyPermissionInfoList.isEmpty()) {
                    //权限默认全部打开
                    onGranted(onPermissionListener);
                } else {
                    //根据拒绝的权限列表获取权限类型
                    @PermissionType.Type int permissionType = getPermissionTypeByDenyPermissions(denyPermissionInfoList);
                    // For a FORCE denial the dialog shows every configured permission, so
                    // confirming requests them all; otherwise only the denied ones are shown and
                    // requested. Example: A (FORCE, granted) and B (APPLY, denied) give denied
                    // list [B], type APPLY, so only B is shown.
                    if (permissionType == PermissionType.FORCE) {
                        //展示应用全部的权限申请列表
                        showApplyPermissionDialog(activity, permissionType, permissionInfoList, onPermissionListener);
                    } else {
                        //展示拒绝的权限申请列表
                        showApplyPermissionDialog(activity, permissionType, denyPermissionInfoList, onPermissionListener);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the same instance so the call can be chained after build.
        return this;
    }

    /**
     * 继续强制申请权限
     */
    public void onFreshForcePermission() {
        try {
            // onRequestPermission sets this flag, so the first refresh after a request only clears
            // it and returns instead of judging state while that request's own result callback is
            // still due.
            if (isRequestingPermission) {
                //正在申请权限，避免错误拒绝权限回调
                isRequestingPermission = false;
                return;
            }
            // Nothing happens unless the again-dialog is up; then results are rebuilt from the
            // current grant and rationale state of every configured permission and fed through the
            // same path as a real request result.
            if (forcePermissionAgainDialog != null && forcePermissionAgainDialog.isShowing()) {
                List<Permission> permissions = new ArrayList<>();
                for (PermissionInfo permissionInfo : permissionInfoList) {
                    String permissionName = permissionInfo.getName();
                    boolean isGranted = PermissionHelp.isPermissionGranted(activity, permissionInfo.getName());
                    boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale
                            (activity, permissionName);
                    permissions.add(new Permission(permissionName, isGranted, shouldShowRequestPermissionRationale));
                }
                onPermissionsResult(activity, permissions, onPermissionListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static variant for callers without an instance: same cancellability rules, but it only
     * forwards the user's choice to the given listener and never requests anything. The type comes
     * from the denied subset while the dialog shows the whole list passed in.
     */
    public static void showApplyPermissionDialog(Context context, List<PermissionInfo> permissionInfoList, final
    OnApplyPermissionListener onApplyPermissionListener) {
        @PermissionType.Type int permissionType = getPermissionTypeByDenyPermissions
                (getDenyPermissionInfoList(context, permissionInfoList));
        final ApplyPermissionDialog dialog = new ApplyPermissionDialog(context, permissionInfoList);
        if (permissionType == PermissionType.FORCE) {
            // With a FORCE permission denied, back cannot dismiss the dialog; touching outside
            // never dismisses it in either case.
            dialog.setCancelable(false);
        } else {
            dialog.setCancelable(true);
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnApplyPermissionListener(new OnApplyPermissionListener() {

            @Override
            public void onCancel() {
                try {
                    dialog.dismiss();
                    onApplyPermissionListener.onCancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onApply() {
                try {
                    dialog.dismiss();
                    onApplyPermissionListener.onApply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Fires on back-key cancellation; the button path uses dismiss(), which does not fire this
        // listener, so each cancellation reports once.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                try {
                    onApplyPermissionListener.onCancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show();
    }

    /**
     * 权限申请弹框
     *
     * @param context
     * @param permissionType       权限类型
     * @param onPermissionListener
     */
    private void showApplyPermissionDialog(final Context context, @PermissionType.Type int permissionType,
                                           final List<PermissionInfo> permissionInfoList, final OnPermissionListener
                                                   onPermissionListener) {
        // Instance variant: cancelling reports CANCEL to the listener, while confirming starts the
        // real request for exactly the list this dialog shows.
        final ApplyPermissionDialog dialog = new ApplyPermissionDialog(context, permissionInfoList);
        if (permissionType == PermissionType.FORCE) {
            dialog.setCancelable(false);
        } else {
            dialog.setCancelable(true);
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnApplyPermissionListener(new OnApplyPermissionListener() {

            @Override
            public void onCancel() {
                try {
                    dialog.dismiss();
                    onPermissionListener.onPermissionFail(PermissionFailType.CANCEL);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onApply() {
                try {
                    dialog.dismiss();
                    onRequestPermission(context, permissionInfoList, onPermissionListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                try {
                    onPermissionListener.onPermissionFail(PermissionFailType.CANCEL);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show();
    }

    /**
     * 发起权限请求
     *
     * @param context
     * @param permissionInfoList
     * @param onPermissionListener
     */
    private void onRequestPermission(final Context context, List<PermissionInfo> permissionInfoList, final
    OnPermissionListener onPermissionListener) {
        try {
            // Set before the request starts and not cleared when its result arrives; only the next
            // onFreshForcePermission clears it.
            isRequestingPermission = true;
            List<String> permissions = new ArrayList<>();
            for (PermissionInfo permissionInfo : permissionInfoList) {
                permissions.add(permissionInfo.getName());
            }
            // The result callback hands the raw per-permission results to onPermissionsResult with
            // the same listener.
            PermissionHelp.requestPermission(context, permissions, new OnRequestPermissionsListener() {
                @Override
                public void onRequestPermissionsResult(List<com.ixrelin.sdk.permission.Permission> permissions) {
                    onPermissionsResult(context, permissions, onPermissionListener);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 权限申请回调
     *
     * @param context
     * @param permissions        申请的权限列表
     * @param onPermissionListener
     */
    private void onPermissionsResult(final Context context, List<com.ixrelin.sdk.permission.Permission> permissions,
                                     final OnPermissionListener onPermissionListener) {
        try {
            //保存权限差异
            for (com.ixrelin.sdk.permission.Permission permission : permissions) {
                // Stores each result's rationale flag under its permission name before evaluation,
                // so the stored value tracks the latest request.
                PermissionConfig.getInstance().putShouldShowRequestPermissionRationale(context, permission
                        .getName(), permission.isShouldShowRequestPermissionRationale());
            }
            // Grant state is re-read for the whole configured list rather than taken from the
            // results, so permissions granted earlier or outside this request also count.
            List<PermissionInfo> denyPermissionInfo = getDenyPermissionInfoList(context, permissionInfoList);
            if (denyPermissionInfo.isEmpty()) {
                //权限已经全部允许
                if (forcePermissionAgainDialog != null && forcePermissionAgainDialog.isShowing()) {
                    forcePermissionAgainDialog.dismiss();
                }
                onGranted(onPermissionListener);
            } else {
                @PermissionType.Type int permissionType = getPermissionTypeByDenyPermissions(denyPermissionInfo);
                switch (permissionType) {
                    case PermissionType.FORCE:
                        //如果有强制权限没有允许，再次弹出强制权限的申请页面
                        if (forcePermissionAgainDialog != null && forcePermissionAgainDialog.isShowing()) {
                            // With the dialog already up, it decides whether these results warrant
                            // a rebuild; if so it is dismissed and the same results are evaluated
                            // again, which now reaches the else branch and shows a fresh dialog
                            // with updated rows. Otherwise the existing dialog stays as is.
                            if (forcePermissionAgainDialog.isPermissionGranted(permissions)) {
                                forcePermissionAgainDialog.dismiss();
                                onPermissionsResult(context, permissions, onPermissionListener);
                            }
                        } else {
                            showForcePermissionAgainDialog(context, permissions, onPermissionListener);
                        }
                        break;
                    case PermissionType.APPLY:
                        //需要时跳转到权限设置页面
                        dismissForcePermissionAgainDialog();
                        if (isShowPermissionsSetting(denyPermissionInfo)) {
                            showOpenPermissionsSettingDialog(context, denyPermissionInfo, onPermissionListener);
                        } else {
                            onDeny(onPermissionListener);
                        }
                        break;
                    // Only IGNORE permissions remain denied, which counts as granted; unknown type
                    // codes land here too.
                    case PermissionType.IGNORE:
                    default:
                        dismissForcePermissionAgainDialog();
                        onGranted(onPermissionListener);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否显示权限设置
     *
     * @param denyPermissionList
     * @return 是否有权限需要显示权限设置
     */
    private boolean isShowPermissionsSetting(List<PermissionInfo> denyPermissionList) {
        // Null or empty input returns false; otherwise true as soon as any entry asks for the
        // settings prompt.
        if (denyPermissionList == null || denyPermissionList.isEmpty()) {
            return false;
        }
        for (PermissionInfo denyPermission : denyPermissionList) {
            if (denyPermission.isShowPermissionsSetting()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 强制权限再次申请页面
     *
     * @param context
     * @param onPermissionListener
     */
    private void showForcePermissionAgainDialog(final Context context,
                                                List<Permission> permissions, final
                                                OnPermissionListener onPermissionListener) {
        List<ForcePermissionInfo> forcePermissionInfoList = new ArrayList<>();
        // One row per FORCE entry of the full configured list, whether granted or not; non-FORCE
        // entries never appear in this dialog.
        for (PermissionInfo permissionInfo : permissionInfoList) {
            if (permissionInfo.getPermissionType() == PermissionType.FORCE) {
                //生成强制权限页面需要的对象，包含权限是否允许和申请的权限提示
                boolean isGranted = PermissionHelp.isPermissionGranted(context, permissionInfo.getName());
                boolean shouldShowRequestPermissionRationale = false;
                // A permission missing from the results shows its current grant state, with no
                // rationale.
                for (com.ixrelin.sdk.permission.Permission permission : permissions) {
                    // Matching is by name and the first matching result wins.
                    if (TextUtils.equals(permission.getName(), permissionInfo.getName())) {
                        isGranted = permission.isGranted();
                        shouldShowRequestPermissionRationale = permission.isShouldShowRequestPermissionRationale();
                        break;
                    }
                }
                forcePermissionInfoList.add(new ForcePermissionInfo(permissionInfo, isGranted,
                        shouldShowRequestPermissionRationale));
            }
        }

        // Replaces the field without dismissing an earlier dialog; the only caller reaches this
        // when the field is null or not showing.
        forcePermissionAgainDialog = new ForcePermissionAgainDialog(context, forcePermissionInfoList);
        forcePermissionAgainDialog.setOnForcePermissionListener(new OnForcePermissionListener() {
            @Override
            public void onForcePermission(PermissionInfo permissionInfo) {
                List<PermissionInfo> tempList = new ArrayList<>();
                tempList.add(permissionInfo);
                // A row retry requests just that permission, but its result is still judged
                // against the whole configured list in onPermissionsResult.
                onRequestPermission(context, tempList, onPermissionListener);
            }

            @Override
            public void onOpenSetting() {
                // Changes made in settings come back only through onFreshForcePermission, since no
                // request result follows this path.
                openPermissionSetting(context);
            }
        });
        // Neither back nor an outside touch closes it; it is dismissed from this class once
        // results or a refresh leave no FORCE denial.
        forcePermissionAgainDialog.setCancelable(false);
        forcePermissionAgainDialog.setCanceledOnTouchOutside(false);
        forcePermissionAgainDialog.show();
    }

    /**
     * 关闭强制权限申请页面
     */
    private void dismissForcePermissionAgainDialog() {
        if (forcePermissionAgainDialog != null && forcePermissionAgainDialog.isShowing()) {
            forcePermissionAgainDialog.dismiss();
        }
    }

    /**
     * 引导打开权限设置页面的弹框，仅展示申请类型的权限
     *
     * @param context
     * @param permissionInfoList
     * @param onPermissionListener
     */
    private void showOpenPermissionsSettingDialog(final Context context,
                                                  List<PermissionInfo> permissionInfoList, final
                                                  OnPermissionListener onPermissionListener) {
        try {
            List<PermissionInfo> permissions = new ArrayList<>();
            // Keeps APPLY entries only; FORCE cannot be denied on this path because the APPLY
            // branch needs no FORCE denial, and IGNORE entries are dropped.
            for (PermissionInfo permissionInfo : permissionInfoList) {
                if (permissionInfo.getPermissionType() == PermissionType.APPLY) {
                    permissions.add(permissionInfo);
                }
            }
            // Contexts that are not a FragmentActivity get no settings dialog and DENY is reported
            // straight away.
            if (!(context instanceof FragmentActivity)) {
                onDeny(onPermissionListener);
                return;
            }
            //因为PermissionSettingDialog实现了LifecycleObserver，所以相关的Activity需要继承：FragmentActivity;
            final FragmentActivity fragmentActivity = (FragmentActivity) context;
            final PermissionSettingDialog permissionSettingDialog = new PermissionSettingDialog(context, permissions);
            // Registered as a lifecycle observer for as long as it is shown; the dismiss listener
            // below removes it so the activity's lifecycle stops holding the dialog.
            fragmentActivity.getLifecycle().addObserver(permissionSettingDialog);
            // From here the settings dialog reports the outcome itself; this class makes no
            // further callback on this path.
            permissionSettingDialog.setOnPermissionListener(onPermissionListener);
            permissionSettingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    try {
                        fragmentActivity.getLifecycle().removeObserver(permissionSettingDialog);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            permissionSettingDialog.setCancelable(false);
            permissionSettingDialog.setCanceledOnTouchOutside(false);
            permissionSettingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开权限设置页面
     *
     * @param activity
     */
    private void openPermissionSetting(Context activity) {
        try {
            // A package URI with this app's package name targets the app's own details page; a
            // non-Activity context fails the cast and, like a failed start, falls back to the
            // general settings screen.
            Uri uri = Uri.parse("package:" + activity.getApplicationContext().getPackageName());
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
            ((Activity) activity).startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            openSystemSetting(activity);
        }
    }

    /**
     * 打开系统设置页面
     *
     * @param context
     */
    private void openSystemSetting(Context context) {
        try {
            //跳转本机的“系统设置”页面
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            // Last resort; a failure here is only logged and the user stays where they are.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取拒绝权限的权限类型，先判断是否存在强制类型，
     * 其次判断申请类型，最后如果仅拒绝了忽略类型的权限则直接返回类型：忽略
     *
     * @param permissions
     * @return 权限类型
     */
    public static int getPermissionTypeByDenyPermissions(List<PermissionInfo> permissions) {
        // Precedence is FORCE, then APPLY, then IGNORE. Example: [IGNORE, APPLY] gives APPLY;
        // adding one FORCE entry gives FORCE; an empty list or only unknown codes gives IGNORE.
        boolean forceType = false;
        boolean applyType = false;
        for (PermissionInfo permissionInfo : permissions) {
            if (permissionInfo.getPermissionType() == PermissionType.FORCE) {
                forceType = true;
            } else if (permissionInfo.getPermissionType() == PermissionType.APPLY) {
                applyType = true;
            }
        }
        if (forceType) {
            return PermissionType.FORCE;
        } else if (applyType) {
            return PermissionType.APPLY;
        } else {
            return PermissionType.IGNORE;
        }
    }

    /**
     * 获取拒绝权限的权限列表
     * @param context
     * @param permissions
     * @return 未开启的权限列表
     */
    public static List<PermissionInfo> getDenyPermissionInfoList(Context context, List<PermissionInfo> permissions) {
        // Keeps input order; an empty result means every entry is granted, and a null input list
        // throws.
        List<PermissionInfo> list = new ArrayList<>();
        for (PermissionInfo permissionInfo : permissions) {
            //判断权限是否开启
            if (!PermissionHelp.isPermissionGranted(context, permissionInfo.getName())) {
                list.add(permissionInfo);
            }
        }
        return list;
    }

    /**
     * 权限允许回调
     *
     * @param onPermissionListener
     */
    private void onGranted(OnPermissionListener onPermissionListener) {
        // A null listener is skipped, and listener exceptions are logged and swallowed so they
        // cannot break the dialog and request callbacks.
        if (onPermissionListener != null) {
            try {
                onPermissionListener.onGranted();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 权限拒绝回调
     *
     * @param onPermissionListener
     */
    private void onDeny(OnPermissionListener onPermissionListener) {
        if (onPermissionListener != null) {
            try {
                // DENY separates a refusal from the CANCEL reported when the user dismisses the
                // apply dialog.
                onPermissionListener.onPermissionFail(PermissionFailType.DENY);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
