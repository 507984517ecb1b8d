package com.ixrelin.esong.webProtocol.handler;

import android.content.Context;
import android.text.TextUtils;

import com.ixrelin.esong.utils.IntentUtils;
import com.ixrelin.esong.webProtocol.paramBean.NumberEntity;

public class CallHandler extends AbsProtocolHandler<NumberEntity> {
    @Override
    void onHandler(NumberEntity data, Context context) {
        // A null data from failed parsing throws here and is caught in handleData.
        if (!TextUtils.isEmpty(data.getNumber())) {
            context.startActivity(IntentUtils.getDialIntent(data.getNumber()));
        }
    }
}
