/*
 * Dialog listing permissions that must be granted, each row with its own button wired through the
 * adapter to an OnForcePermissionListener. onCreate hands the listener to the adapter only once,
 * so the caller must set it before the dialog is first created. After a permission request
 * returns, the caller passes the results to isPermissionGranted. That method updates each row's
 * granted and rationale flags, redraws the list and reports whether every row is now granted. The
 * list height is capped after its first layout so a long list scrolls inside the dialog.
 */
package com.ixrelin.esong.permission;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrelin.esong.R;
import com.ixrelin.esong.dialog.BaseDialog;
import com.ixrelin.esong.entity.PermissionInfo;
import com.ixrelin.restructure.sdk.util.device.DensityUtil;
import com.ixrelin.restructure.sdk.util.device.ScreenUtil;
import com.ixrelin.sdk.permission.Permission;

import java.util.List;

/**
 * 类描述：强制申请权限
 */
public class ForcePermissionAgainDialog extends BaseDialog {
    private final String TAG = getClass().getSimpleName();
    private ForcePermissionAgainAdapter forcePermissionAgainAdapter;
    private OnForcePermissionListener onForcePermissionListener;
    private List<ForcePermissionInfo> forcePermissionInfoList;

    public ForcePermissionAgainDialog(Context context, List<ForcePermissionInfo> forcePermissionInfoList) {
        super(context, R.style.common_alert_dialog_style);
        this.forcePermissionInfoList = forcePermissionInfoList;
    }

    /**
     * Calling this after onCreate only updates the field; the adapter keeps the listener it
     * received during creation.
     */
    public void setOnForcePermissionListener(OnForcePermissionListener onForcePermissionListener) {
        this.onForcePermissionListener = onForcePermissionListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_module_dialog_force_permission_again);

        final RecyclerView permissionRv = findViewById(R.id.rv_permission);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        permissionRv.setLayoutManager(layoutManager);
        forcePermissionAgainAdapter = new ForcePermissionAgainAdapter(getContext());
        forcePermissionAgainAdapter.setOnForcePermissionListener(onForcePermissionListener);
        permissionRv.setAdapter(forcePermissionAgainAdapter);
        // The listener removes itself on the first layout pass, so the height cap is checked only
        // once, against the initial list height.
        permissionRv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                try {
                    permissionRv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // Example: a 2000 px screen at density 3 gives 350 dp = 1050 px, so the cap is
                    // 950 px, and a list measured at 1200 px is shrunk to 950.
                    int maxContentHeight = ScreenUtil.getScreenHeight(getContext()) - DensityUtil.dp2px(getContext(), 350.0F);
                    if (permissionRv.getHeight() >= maxContentHeight) {
                        // The cast assumes the RecyclerView sits in a LinearLayout; any other
                        // parent throws, the catch absorbs it, and the height stays uncapped.
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) permissionRv.getLayoutParams();
                        params.height = maxContentHeight;
                        permissionRv.setLayoutParams(params);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        forcePermissionAgainAdapter.setData(forcePermissionInfoList);
    }

    /**
     * Must run after onCreate, since it reads the adapter. A null or empty list returns true
     * without touching any row. A row whose name matches no entry keeps its old flags, and those
     * flags still count toward the result. Example: rows A and B, and a list holding only A as
     * granted, leaves B at false and returns false.
     */
    public boolean isPermissionGranted(List<Permission> permissionList) {
        boolean isGranted = true;
        if (permissionList != null && !permissionList.isEmpty()) {
            List<ForcePermissionInfo> forcePermissionInfoList = forcePermissionAgainAdapter.getData();
            for (ForcePermissionInfo forcePermissionInfo : forcePermissionInfoList) {
                PermissionInfo permissionInfo = forcePermissionInfo.getPermissionInfo();
                for (Permission permission : permissionList) {
                    if (TextUtils.equals(permission.getName(), permissionInfo.getName())) {
                        forcePermissionInfo.setGranted(permission.isGranted());
                        forcePermissionInfo.setShouldShowRequestPermissionRationale(permission.isShouldShowRequestPermissionRationale());
                        // Only the first entry with a matching name is applied; later duplicates
                        // for the same permission are ignored.
                        break;
                    }
                }
                if (!forcePermissionInfo.isGranted()) {
                    isGranted = false;
                }
            }
            // Redraws every row so the granted marks and button labels reflect the updated flags.
            forcePermissionAgainAdapter.notifyDataSetChanged();
        }
        return isGranted;
    }
}
