/*
 * Groups a list of cities under one letter; both fields are exposed only through getters.
 */
package com.zenvimex.fbw.model;

import com.liu.mframe.base.BaseModel;

import java.util.List;

public class CityGroup extends BaseModel {
    private String letter;
    private List<City> cities;

    public String getLetter() {
        return letter;
    }

    public List<City> getCities() {
        return cities;
    }
}
