/*
 * Shows a list of permissions in a dialog with an open button and a cancel button, and hands each
 * button press to a listener. The list given to the constructor is kept until onCreate, which
 * loads the layout, finds the views, wires the clicks and then fills the adapter, in that order
 * because each step uses views from the one before. After the first layout pass, a one-time
 * listener caps the list's height so a long list scrolls inside the dialog instead of stretching
 * it. Neither button closes the dialog; closing is left to the listener.
 */
package com.ixrelin.esong.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrelin.esong.R;
import com.ixrelin.esong.entity.PermissionInfo;
import com.ixrelin.esong.permission.ApplyPermissionAdapter;
import com.ixrelin.esong.permission.OnApplyPermissionListener;
import com.ixrelin.restructure.sdk.util.device.DensityUtil;
import com.ixrelin.restructure.sdk.util.device.ScreenUtil;

import java.util.List;

/**
 * 申请权限弹窗
 */
public class ApplyPermissionDialog extends BaseDialog implements View.OnClickListener {
    private final String TAG = getClass().getSimpleName();

    /**
     * Set through setOnApplyPermissionListener; while it is null, button presses do nothing.
     */
    private OnApplyPermissionListener onApplyPermissionListener;

    private RecyclerView permissionRv;
    private Button openPermissionBtn;

    private List<PermissionInfo> permissionInfoList;

    /**
     * The list is only stored here; it reaches the adapter in onCreate, which runs on first show.
     */
    public ApplyPermissionDialog(Context context, List<PermissionInfo> permissionInfoList) {
        super(context, R.style.common_alert_dialog_style);
        this.permissionInfoList = permissionInfoList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_module_dialog_apply_permission);

        findById();
        setListener();
        initData();
    }

    private void findById(){
        permissionRv = findViewById(R.id.rv_permission);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        permissionRv.setLayoutManager(linearLayoutManager);
        openPermissionBtn = findViewById(R.id.btn_open_permission);
    }

    private void setListener(){
        openPermissionBtn.setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    private void initData(){
        final ApplyPermissionAdapter applyPermissionAdapter = new ApplyPermissionAdapter(getContext());
        permissionRv.setAdapter(applyPermissionAdapter);

        // 测量List View的高度，若过高则设置最大高度，同时开启滑动
        permissionRv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    // Removed first so the check runs once; setting new layout params below starts
                    // another layout pass that would otherwise call this again.
                    permissionRv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // The cap is screen height less 350dp. On a 2000px screen at density 3, 350dp
                    // is 1050px, so the cap is 950px: a list measured at 1200px is cut to 950px
                    // and scrolls, while one at 900px is left as is.
                    int maxHeight = ScreenUtil.getScreenHeight(getContext()) - DensityUtil.dp2px(getContext(), 350f);
                    if (permissionRv.getHeight() >= maxHeight) {
                        // This cast needs the list's parent to be a LinearLayout; any exception
                        // here, a failed cast included, is caught below and the height stays
                        // unchanged.
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) permissionRv.getLayoutParams();
                        layoutParams.height = maxHeight;
                        permissionRv.setLayoutParams(layoutParams);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Data is set after the layout listener is added, so the height check measures the list
        // with its rows in place.
        applyPermissionAdapter.setData(permissionInfoList);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_open_permission) {
            if (onApplyPermissionListener != null) {
                onApplyPermissionListener.onApply();
            }
        } else if (id == R.id.btn_cancel) {
            if (onApplyPermissionListener != null) {
                onApplyPermissionListener.onCancel();
            }
        }
    }

    public void setOnApplyPermissionListener(OnApplyPermissionListener onApplyPermissionListener) {
        this.onApplyPermissionListener = onApplyPermissionListener;
    }
}
