/*
 * Holds one banner's picture URL, type, content and islogin flag; with getters only, code can read
 * these fields but not set them.
 */
package com.zenvimex.fbw.model;

import com.liu.mframe.base.BaseModel;

public class Banner extends BaseModel {
    private String picurl;
    private String type;
    private String content;
    private int islogin;

    public String getPicurl() {
        return picurl;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public int getIslogin() {
        return islogin;
    }
}
