/*
 * Presents an update prompt in a dialog-styled activity, built from an UpdateInfo passed through
 * Router parameters under "update_info". initData fills in the version and change text and, for a
 * forced update, hides the cancel button. The confirm button starts UpdateService with the same
 * UpdateInfo. A forced update keeps the prompt open after confirming, and back then calls
 * RootApplication.exitAllActivity before closing. The click and key handlers read updateInfo, so
 * they rely on initData having run.
 */
package com.ixrelin.esong.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrelin.esong.R;
import com.ixrelin.esong.RootApplication;
import com.ixrelin.esong.entity.UpdateInfo;
import com.ixrelin.esong.router.Router;
import com.ixrelin.esong.services.UpdateService;

public class UpdateActivity extends SSBaseActivity {

    private ImageView updateCancel;
    private TextView updateContent;
    private TextView updateOk;
    private TextView versionNumberTv;
    private UpdateInfo updateInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);
    }

    @Override
    protected void findView() {
        versionNumberTv = findViewById(R.id.version_number_tv);
        updateContent = findViewById(R.id.content_tv);
        updateOk = findViewById(R.id.ok_btn);
        updateCancel = findViewById(R.id.cancel_btn);

    }

    @Override
    protected int getStatusBarColor() {
        // Colours the status bar to match the dialog's window background.
        return getResources().getColor(R.color.dialog_window_background_color);
    }

    @Override
    protected void setListener() {
        updateOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The service starts in both cases; only a non-forced update closes the prompt,
                // using the dialog exit animation.
                UpdateService.start(UpdateActivity.this, updateInfo);
                if (!updateInfo.isForceUpdate()) {
                    finish();
                    overridePendingTransition(0, R.anim.dialog_exit);
                }
            }
        });

        updateCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
                overridePendingTransition(0, R.anim.dialog_exit);
            }
        });
    }

    @Override
    protected void initData() {
        // The cast expects the Serializable stored under "update_info" to be an UpdateInfo.
        updateInfo = (UpdateInfo) Router.instance().params(this).getSerializable("update_info");
        //获取版本号
        versionNumberTv.setText(getString(R.string.version_number) + " " + updateInfo.getVersionName());
        String content = updateInfo.getContent();
        updateContent.setText("" + content);
        if (updateInfo.isForceUpdate()) {
            updateCancel.setVisibility(View.GONE);//强制更新不显示取消按钮
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and always closes the prompt; for a forced update,
        // RootApplication is first asked to exit all activities.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (updateInfo.isForceUpdate()) {
                //强制更新退出全部页面
                RootApplication.getInstance().exitAllActivity(this);
            }
            finish();
            overridePendingTransition(0, R.anim.dialog_exit);
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getAnimationId() {
        //avtivity动画效果
        return R.style.dialog_activity_animation;
    }

}
