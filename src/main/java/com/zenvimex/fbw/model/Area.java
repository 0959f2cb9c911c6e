package com.zenvimex.fbw.model;

import com.liu.mframe.base.BaseModel;

import java.util.List;

/**
 * A district carries childlists (its business areas); a business area has none, and callers tell the
 * two apart by a null childlists.
 */
public class Area extends BaseModel {
    private String id;
    private String name;
    private List<Area> childlists;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Area> getChildlists() {
        return childlists;
    }

    public void setChildlists(List<Area> childlists) {
        this.childlists = childlists;
    }
}
