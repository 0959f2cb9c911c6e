/*
 * Plain mutable holder for a picture's url, name and description; each field has a getter and
 * setter, and no check is made on the values set.
 */
package com.zenvimex.fbw.model;

import com.liu.mframe.base.BaseModel;

public class Pic extends BaseModel {
    private String url;
    private String name;
    private String description;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
