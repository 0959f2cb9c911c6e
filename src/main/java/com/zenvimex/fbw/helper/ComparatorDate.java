package com.zenvimex.fbw.helper;

import java.util.Comparator;
import java.util.Date;

/**
 * Orders dates from the earliest to the latest.
 */
public class ComparatorDate implements Comparator<Date> {

    @Override
    public int compare(Date lhs, Date rhs) {
        return lhs.compareTo(rhs);
    }
}
