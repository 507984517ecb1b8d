/*
 * Shows one row per ForcePermissionInfo with an icon, a title, and either a granted mark or an
 * action button. The button's label and click target follow the item's rationale flag. When the
 * flag is true, the listener's onForcePermission receives the item's PermissionInfo so the system
 * prompt can be shown again. Otherwise onOpenSetting is called so the user can grant it in
 * settings. The listener lives in a field, and a click only reaches it if it was set first.
 */
package com.ixrelin.esong.permission;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrelin.esong.R;
import com.ixrelin.esong.entity.PermissionInfo;
import com.ixrelin.restructure.sdk.base.BaseViewHolder;
import com.ixrelin.restructure.sdk.base.SingleBaseAdapter;

/**
 * 类描述：强制申请权限
 */
public class ForcePermissionAgainAdapter extends SingleBaseAdapter<ForcePermissionInfo> {
    private final String TAG = getClass().getSimpleName();
    private OnForcePermissionListener onForcePermissionListener;

    public ForcePermissionAgainAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.common_module_item_force_permission_again;
    }

    @Override
    protected void binderData(BaseViewHolder viewHolder, final ForcePermissionInfo item, int position) {
        ImageView iconIv = (ImageView) viewHolder.getView(R.id.iv_permission);
        TextView titleTv = (TextView) viewHolder.getView(R.id.tv_title);
        Button applyBtn = (Button) viewHolder.getView(R.id.btn_apply_permission);
        ImageView grantedIv = (ImageView) viewHolder.getView(R.id.iv_granted_permission);

        PermissionInfo permissionInfo = item.getPermissionInfo();

        iconIv.setImageResource(permissionInfo.getIcon());
        titleTv.setText(permissionInfo.getTitle());

        // Both views are set in each branch because rows are recycled; setting only one would
        // leave visibility from the previously bound item.
        if (item.isGranted()) {
            grantedIv.setVisibility(View.VISIBLE);
            applyBtn.setVisibility(View.GONE);
        } else {
            grantedIv.setVisibility(View.GONE);
            applyBtn.setVisibility(View.VISIBLE);
        }

        // The label depends on the same flag that onForcePermissionInfo checks, so the button text
        // always matches the action a click triggers.
        if(item.isShouldShowRequestPermissionRationale()){// 不再询问未选中，可以弹出系统权限框
            applyBtn.setText("去授权");
        }else {
            applyBtn.setText("去设置");
        }

        // A new click listener is made on each bind and captures the final item, so a recycled row
        // acts on the item it currently shows.
        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onForcePermissionInfo(item);
            }
        });
    }

    /**
     * The flag is read again at click time, so a change made by isPermissionGranted before a
     * redraw still routes correctly; with no listener the click does nothing.
     */
    private void onForcePermissionInfo(ForcePermissionInfo item) {
        try {
            PermissionInfo info = item.getPermissionInfo();
            if (item.isShouldShowRequestPermissionRationale()) {// 不再询问未选中，可以弹出系统权限框
                if (onForcePermissionListener != null) {
                    onForcePermissionListener.onForcePermission(info);
                }
            } else {// 不再询问已选中，打开应用权限设置页
                if (onForcePermissionListener != null) {
                    onForcePermissionListener.onOpenSetting();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnForcePermissionListener(OnForcePermissionListener onForcePermissionListener) {
        this.onForcePermissionListener = onForcePermissionListener;
    }
}
