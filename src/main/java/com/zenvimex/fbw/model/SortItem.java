package com.zenvimex.fbw.model;

import com.liu.mframe.base.BaseModel;

/**
 * A sort choice: the label shown and the sort key sent with the shop list.
 */
public class SortItem extends BaseModel {
    private String name;
    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
