/*
 * Adapts the networking library's callback to the app's response envelope. parseResponse reads the
 * raw stream into BaseResp, and onResponse routes it. A status of 200 or 0 means success: the
 * envelope's data element is converted by Gson to the subclass's type argument and passed to
 * onSucc. A null envelope, any other status, a parse exception or a transport error goes to
 * errorUnifyDeal instead. That method calls the three-argument onFail and falls back to the
 * two-argument form only when the first returns false.
 */
package com.ixrelin.esong.request;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.ixrelin.esong.entity.BaseResp;
import com.ixrelin.sdk.ssnetworking.ErrorType;
import com.ixrelin.sdk.ssnetworking.callback.Callback;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.ParameterizedType;

public abstract class SSCallback<T> extends Callback<BaseResp> {
    private static final String TAG = "SSCallback";

    Gson mGson = new Gson();

    @Override
    public void onResponse(BaseResp baseInfo) {

        if(baseInfo == null){
            errorUnifyDeal(ErrorType.SERVER.value(),ErrorType.SERVER.desc(), null);
            return;
        }

        // Example: status 401 forwards 401, the envelope's err text and its data to the failure
        // path.
        if (baseInfo.getStatus() != 200 && baseInfo.getStatus() != 0) {
            errorUnifyDeal(baseInfo.getStatus(), baseInfo.getErr(),baseInfo.getData());
        } else {
            T t = null;
            try {
                t = parseData(baseInfo.getData());
            } catch (Exception e) {
                e.printStackTrace();
                // A data conversion exception is reported with the library's PARSE code and the
                // exception's message.
                errorUnifyDeal(ErrorType.PARSE.value(), e.getLocalizedMessage(),null);
                return;
            }
            onSucc(t);
        }
    }

    public T parseData(JsonElement jo) {

        // T is read from the direct superclass's type arguments, so the direct subclass must fix T
        // to a plain class: new SSCallback<User>(){} gives User.class. A parameterized T such as
        // List<X> is not a Class, which is why SSListCallback overrides this.
        Class jsonClass = (Class)((ParameterizedType)getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return (T) mGson.fromJson(jo, jsonClass);
    }

    @Override
    public void onError(com.ixrelin.sdk.ssnetworking.Error error) {

        errorUnifyDeal(error.mType.value(),error.mType.desc(), null);
    }

    @Override
    public BaseResp parseResponse(InputStream in, long total) throws IOException {

        return mGson.fromJson(new InputStreamReader(in), BaseResp.class);
    }

    private void errorUnifyDeal(int status, String err, JsonElement jo) {

        if(onFail(status, err,jo)){
            return;
        }
        onFail(status, err);
    }

    public abstract void onSucc(T info);

    public boolean onFail(int status, String err) {

        return false;
    }

    public boolean onFail(int status, String err,JsonElement jo) {

        return false;
    }
}
