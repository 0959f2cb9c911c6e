/*
 * Carries update details through plain accessors: a numeric versioncode, a text versionname, an
 * int isfroce, a downloadurl and an updatemsg. Unlike the other models, it does not extend
 * BaseModel, so nothing BaseModel provides is available here.
 */
package com.zenvimex.fbw.model;

public class UpdateModel {
    /**
     * versioncode is an int and compares numerically, whereas versionname is text and carries no
     * order.
     */
    private int versioncode;
    private String versionname;
    private int isfroce;
    private String downloadurl;
    private String updatemsg;

    public String getDownloadurl() {
        return downloadurl;
    }

    public void setDownloadurl(String downloadurl) {
        this.downloadurl = downloadurl;
    }

    public String getVersionname() {
        return versionname;
    }

    public void setVersionname(String versionname) {
        this.versionname = versionname;
    }

    public int getIsfroce() {
        return isfroce;
    }

    public void setIsfroce(int isfroce) {
        this.isfroce = isfroce;
    }

    public String getUpdatemsg() {
        return updatemsg;
    }

    public void setUpdatemsg(String updatemsg) {
        this.updatemsg = updatemsg;
    }

    public int getVersioncode() {
        return versioncode;
    }

    public void setVersioncode(int versioncode) {
        this.versioncode = versioncode;
    }
}
