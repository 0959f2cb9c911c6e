/*
 * A node in a category tree: it holds an id, a name, a logo, an isfirstclass flag and child
 * categories of the same type, nested to any depth.
 */
package com.zenvimex.fbw.model;

import com.liu.mframe.base.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * childlists starts empty, so a category built in code or sent without children has a list to
 * read.
 */
public class Categroy extends BaseModel {
    private String id;
    private String name;
    private String logo;
    private int isfirstclass;
    private List<Categroy> childlists = new ArrayList<Categroy>();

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

    public String getLogo() {
        return logo;
    }

    public int getIsfirstclass() {
        return isfirstclass;
    }

    public void setIsfirstclass(int isfirstclass) {
        this.isfirstclass = isfirstclass;
    }

    public List<Categroy> getChildlists() {
        return childlists;
    }

    /**
     * Replaces the list held, so passing null removes the empty default; getChildlists returns
     * this same list, not a copy.
     */
    public void setChildlists(List<Categroy> childlists) {
        this.childlists = childlists;
    }
}
