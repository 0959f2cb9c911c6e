/*
 * Read-only pair of a pay code and fee text, exposed through getters.
 */
package com.zenvimex.fbw.model;

import com.liu.mframe.base.BaseModel;

public class PayInfo extends BaseModel {
    private String paycode;
    private String feecontent;

    public String getPaycode() {
        return paycode;
    }

    public String getFeecontent() {
        return feecontent;
    }
}
