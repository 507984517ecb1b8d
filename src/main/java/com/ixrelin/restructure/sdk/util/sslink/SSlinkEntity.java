/*
 * Holder for a link parsed in the standard format: integer action and animation codes, both 0
 * until set, and a payload of the caller's model type. Serializing it also requires params to be
 * serializable.
 */
package com.ixrelin.restructure.sdk.util.sslink;

import java.io.Serializable;

public class SSlinkEntity<T> implements Serializable {

    private int action;

    private int animation;

    private T params;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getAnimation() {
        return animation;
    }

    public void setAnimation(int animation) {
        this.animation = animation;
    }

    public T getParams() {
        return params;
    }

    public void setParams(T params) {
        this.params = params;
    }
}
