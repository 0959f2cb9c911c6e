/*
 * Carries an access key id, its secret and a security token, each readable through a getter and
 * none settable here.
 */
package com.zenvimex.fbw.model;

import com.liu.mframe.base.BaseModel;

public class OssAccount extends BaseModel {
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }
}
