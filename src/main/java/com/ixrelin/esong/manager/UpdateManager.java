/*
 * Asks the server, at most once per process, whether a newer version exists, and if one does,
 * opens UpdateActivity with the returned info.
 */
package com.ixrelin.esong.manager;

import android.content.Context;

import com.ixrelin.esong.activity.UpdateActivity;
import com.ixrelin.esong.entity.UpdateInfo;
import com.ixrelin.esong.request.CommonRequestsManager;
import com.ixrelin.esong.request.SSCallback;
import com.ixrelin.esong.router.Router;
import com.ixrelin.esong.utils.DeviceInfoUtil;

public class UpdateManager {
    private static volatile UpdateManager instance;
    private boolean isChecked = false;

    private UpdateManager() {

    }

    public static UpdateManager getInstance() {
        if (instance == null) {
            synchronized (UpdateManager.class) {
                if (instance == null) {
                    instance = new UpdateManager();
                }
            }
        }
        return instance;
    }

    /**
     * 检测更新
     */
    public void checkUpdate(final Context context, CommonRequestsManager manager) {
        // isChecked is set before the request is sent, so later calls return at once even if this
        // check fails; only a new process checks again.
        if (isChecked) {
            return;
        }
        isChecked = true;
        manager.checkUpdate(DeviceInfoUtil.getVersionName(), new SSCallback<UpdateInfo>() {
            @Override
            public void onSucc(UpdateInfo data) {
                // A null reply, or one that needs no update, does nothing. Otherwise the info
                // reaches UpdateActivity under the key "update_info".
                if (data != null && data.isNeedUpdate()) {
                    Router.instance().activity(UpdateActivity.class).withObject("update_info", data).start(context);
                }
            }

            @Override
            public boolean onFail(int errNo, String errStr) {
                // A failure gets only the base handling, and no retry follows.
                return super.onFail(errNo, errStr);
            }

        });
    }


}
