/*
 * Holds a charge way's name, readable only through its getter.
 */
package com.zenvimex.fbw.model;

import com.liu.mframe.base.BaseModel;

public class ChargeWay extends BaseModel {
    private String name;

    public String getName() {
        return name;
    }
}
