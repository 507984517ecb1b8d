/*
 * Variant of SSCallback for responses whose data is a JSON array: the subclass names the element
 * type and receives a typed list in onSucc.
 */
package com.ixrelin.esong.request;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public abstract class SSListCallback<T> extends SSCallback<List<T>> {


    @Override
    public List<T> parseData(JsonElement jo) {
        // For new SSListCallback<Item>(){}, the first type argument is Item, so Gson is given
        // ArrayList<Item> rather than an untyped list.
        Type listType=TypeToken.getParameterized(ArrayList.class, (Class)((ParameterizedType)getClass().getGenericSuperclass()).getActualTypeArguments()[0]).getType();
        return mGson.fromJson(jo, listType);
    }
}
