/*
 * Base for typed protocol handlers: handleData decodes the URI's params into the subclass's type
 * argument T and passes the result to onHandler.
 */
package com.ixrelin.esong.webProtocol.handler;

import android.content.Context;

import com.ixrelin.esong.webProtocol.ProtocolParser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class AbsProtocolHandler<T> {
    abstract void onHandler(T data, Context context);

    public void handleData(String protocol, Context context) {
        try {
            // Reads T from the direct generic superclass, e.g. NumberEntity for CallHandler; a
            // subclass that doesn't fix T directly fails here and is caught.
            Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            T data = ProtocolParser.parseParams(protocol, (Class<T>) type);

            // data is null when ProtocolParser could not decode the params.
            onHandler(data, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
