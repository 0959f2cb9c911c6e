package com.zenvimex.fbw.model;

import com.liu.mframe.base.BaseModel;

/**
 * launchtime is the day (yyyy-MM-dd) the page is shown; type is "shop" (content is a shop id),
 * "h5" (content is a URL) or "blank".
 */
public class StartPage extends BaseModel {
    private String launchtime;
    private String content;
    private String type;
    private String picurl;
    private String name;

    public String getLaunchtime() {
        return launchtime;
    }

    public void setLaunchtime(String launchtime) {
        this.launchtime = launchtime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
