/*
 * Lets the user pick which server environment the app uses, stores the choice in SSPreference and
 * then closes every activity and kills the process. Five check boxes stand for environment codes 0
 * to 4 and act as a single-choice group through setEnv; code 4 ("other") reveals fields for a
 * custom root URL and ISS hit IPs. initData loads the stored code and values, a text watcher
 * records later edits in isChange, and the post button saves only when the code changed or code
 * 4's fields were edited. Other buttons reset the custom URL, open a customer-service page, send a
 * sample mini-program share and open an H5 page through SSWebManager.
 */
package com.ixrelin.esong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.ixrelin.esong.R;
import com.ixrelin.esong.RootApplication;
import com.ixrelin.esong.config.SSPreference;
import com.ixrelin.esong.entity.WXShareEntity;
import com.ixrelin.esong.manager.SSWeChatAppletManager;
import com.ixrelin.esong.manager.SSWebManager;
import com.ixrelin.esong.widget.CustomToast;

import java.util.Timer;
import java.util.TimerTask;

public class ServerSettingActivity extends SSBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, TextWatcher {
    private Button mRebackBtnn;
    private Button mPostBtnn;
    private Button mBtnWx;
    private CheckBox mFormalCheckBox;
    private EditText mOtherEt;
    private EditText mIssHitIpsEt;
    private CheckBox mOtherCheckBox;
    private CheckBox mAstableCheckBox;
    private CheckBox mBstableCheckBox;
    private CheckBox mRapCheckBox;
    private Button btnWxShare;

    private LinearLayout mOtherLinearLayout;

    /**
     * 当前选择环境
     */
    private int newEnv;
    /**
     * Environment code read in initData; the post button compares newEnv with it to decide whether
     * anything is saved.
     */
    private int oldEnv;

    private EditText etH5;
    private Button h5Btn;

    /**
     * 其他环境有更新但是环境编号没有变更
     */
    private boolean isChange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_setting);
    }

    @Override
    protected void findView() {
        mFormalCheckBox = findViewById(R.id.checkbox_formal);
        mOtherCheckBox = findViewById(R.id.checkbox_other);
        mOtherEt = findViewById(R.id.other_edt);
        mRebackBtnn = findViewById(R.id.reback_btn);
        mIssHitIpsEt = findViewById(R.id.iss_hit_ips_edt);
        mOtherLinearLayout = findViewById(R.id.layout_other);
        mPostBtnn = findViewById(R.id.post_btn);
        mRapCheckBox = findViewById(R.id.checkbox_rap);
        mAstableCheckBox = findViewById(R.id.checkbox_a_stable);
        mBstableCheckBox = findViewById(R.id.checkbox_b_stable);
        mBtnWx = findViewById(R.id.btn_wx);
        etH5 = findViewById(R.id.et_h5);
        // Default H5 address, so the H5 button works without typing one.
        etH5.setText("http://h5-dev.example/utils/jsBridge/index");
        h5Btn = findViewById(R.id.h5_btn);
        btnWxShare = findViewById(R.id.btn_wx_share);
    }

    @Override
    protected void setListener() {
        mRebackBtnn.setOnClickListener(this);
        mPostBtnn.setOnClickListener(this);
        mBtnWx.setOnClickListener(this);

        mFormalCheckBox.setOnCheckedChangeListener(this);
        mAstableCheckBox.setOnCheckedChangeListener(this);
        mBstableCheckBox.setOnCheckedChangeListener(this);
        mRapCheckBox.setOnCheckedChangeListener(this);
        mOtherCheckBox.setOnCheckedChangeListener(this);

        mOtherEt.addTextChangedListener(this);
        mIssHitIpsEt.addTextChangedListener(this);
        btnWxShare.setOnClickListener(this);
        h5Btn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        oldEnv = SSPreference.getInstance(RootApplication.getInstance().getApplicationContext()).getEnvMode();
        String url = SSPreference.getInstance(RootApplication.getInstance()).getRootUrl();
        String issUrl = SSPreference.getInstance(RootApplication.getInstance()).getIssHitIps();
        // An empty stored root URL falls back to the built-in default, the same one the reset
        // button writes.
        mOtherEt.setText(TextUtils.isEmpty(url) ? "https://api-dev.example" : url);
        if (!TextUtils.isEmpty(issUrl)) {
            mIssHitIpsEt.setText(issUrl);
        }
        // The stored values filled in above are no edit.
        isChange = false;

        // Checks the stored environment's box, and for code 4 also shows the custom fields.
        setEnv(oldEnv);
    }

    protected void setEnv(int env) {
        newEnv = env;
        //全部置为未选中，然后再选中相对应的
        mFormalCheckBox.setChecked(false);
        mAstableCheckBox.setChecked(false);
        mBstableCheckBox.setChecked(false);
        mRapCheckBox.setChecked(false);
        mOtherCheckBox.setChecked(false);
        // Hidden here and shown again only by case 4, so the custom fields appear only while
        // "other" is selected.
        mOtherLinearLayout.setVisibility(View.GONE);



        // A code outside 0 to 4 leaves every box unchecked while newEnv keeps that code.
        switch (env) {
            case 0:
                mFormalCheckBox.setChecked(true);
                break;
            case 1:
                mRapCheckBox.setChecked(true);
                break;
            case 2:
                mAstableCheckBox.setChecked(true);
                break;
            case 3:
                mBstableCheckBox.setChecked(true);
                break;
            case 4:
                mOtherCheckBox.setChecked(true);
                mOtherLinearLayout.setVisibility(View.VISIBLE);
                break;

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reback_btn:
                mOtherEt.setText("https://api-dev.example");
                break;
            case R.id.post_btn:
                // -1 comes from switchService when the selected box is unchecked by tapping it.
                if (newEnv == -1) {
                    CustomToast.showShort("请选择需要切换的环境");
                    return;
                }
                //如果是其他环境，记录自定义域名和ips地址
                if (newEnv == 4) {
                    // With "other" selected, the trimmed URL and IPs are saved even if the check
                    // below finds nothing changed.
                    String rootUrl = mOtherEt.getText().toString().trim();
                    String issHitIps = mIssHitIpsEt.getText().toString().trim();
                    if (TextUtils.isEmpty(rootUrl)) {
                        CustomToast.showShort("请输入自定义环境域名");
                        return;
                    }
                    SSPreference.getInstance(RootApplication.getInstance()).setRootUrl(rootUrl);
                    SSPreference.getInstance(RootApplication.getInstance()).setIssHitIps(issHitIps);
                }
                // Example: old 2, new 4 saves; old 4, new 4 with the URL edited has isChange true
                // and saves; old 4, new 4 with no edit only shows the unchanged toast.
                if (newEnv != oldEnv || (newEnv == 4 && isChange)) {
                    SSPreference.getInstance(RootApplication.getInstance()).setEnvCode(newEnv);
                    if(newEnv != 4) {
                        // Leaving "other" clears the stored hit IPs, while the stored custom root
                        // URL is kept.
                        SSPreference.getInstance(RootApplication.getInstance()).setIssHitIps("");
                    }
                    CustomToast.showShort("设置成功");
                    try {
                        // The one-second delay leaves the success toast time to show; the task
                        // runs on the Timer's own thread, not the UI thread.
                        new Timer().schedule(new TimerTask() {
                            public void run() {
                                RootApplication.getInstance().exitAllActivity(ServerSettingActivity.this);
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }, 1000L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    CustomToast.showShort("环境没有改变");
                }
                break;
            case R.id.btn_wx:
                //微信客服
                SSWeChatAppletManager.getInstance().openWeChatCustomerService(RootApplication.getInstance().getApplicationContext(), "YOUR_WECHAT_APP_ID", "YOUR_CORP_ID", "https://work.weixin.qq.com/kfid/YOUR_KF_ID");
                break;
            case R.id.btn_wx_share:
                // The share data is parsed with Gson from a fixed JSON sample and passed to the
                // share manager.
                WXShareEntity wxShareEntity = new Gson().fromJson("{\"shareId\":\"YOUR_MINI_PROGRAM_ID\",\"shareTitle\":\"\",\"shareContent\":\"\",\"image\":\"https://files.example/merchant/pro/a5032b2c-4aa4-4446-8761-fa0451b09c08.jpg\",\"targetUrl\":\"\",\"path\":543,\"platform\":3,\"shareType\":2}", WXShareEntity.class);
                SSWeChatAppletManager.getInstance().share(this, wxShareEntity);
                break;
            case R.id.h5_btn:
                // The H5 field text is passed as typed, without trimming.
                SSWebManager.openNewPage(this, etH5.getText().toString(), false, false, "",
                        false, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Maps each box to its environment code: formal 0, rap 1, A stable 2, B stable 3, other 4.
        switch (buttonView.getId()) {
            case R.id.checkbox_formal:
                switchService(isChecked, 0);
                break;
            case R.id.checkbox_rap:
                switchService(isChecked, 1);
                break;
            case R.id.checkbox_a_stable:
                switchService(isChecked, 2);
                break;
            case R.id.checkbox_b_stable:
                switchService(isChecked, 3);
                break;
            case R.id.checkbox_other:
                switchService(isChecked, 4);
                break;
            default:
                break;
        }
    }

    private void switchService(boolean isChecked, int type) {
        // Checking a box makes it the only selection; unchecking counts only when it is the
        // current one, leaving no environment chosen (-1).
        if (isChecked) {
            setEnv(type);
        } else {
            if (newEnv == type) {
                newEnv = -1;
                // Code 4's fields are hidden here because setEnv, which normally hides them, is
                // not called on this path.
                if (type == 4) {
                    mOtherLinearLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit to either field after initData sets this.
        isChange = true;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Request code checked in onActivityResult; a successful result with it shows the returned
     * "qrcode_scan_result" text as a toast.
     */
    private static final int REQUEST_QRCODE_SCAN = 9;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_QRCODE_SCAN) {
                if (null != data) {
                    CustomToast.showShort(data.getStringExtra("qrcode_scan_result"));
                }
            }
        }
    }
}
