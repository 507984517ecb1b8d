/*
 * Serializable holder for one returnJson string, which is null until setReturnJson is called.
 */
package com.ixrelin.esong.entity;

import java.io.Serializable;

public class QrcodeInfo implements Serializable{
    private String returnJson;

    public String getReturnJson() {
        return returnJson;
    }

    public void setReturnJson(String returnJson) {
        this.returnJson = returnJson;
    }
}
