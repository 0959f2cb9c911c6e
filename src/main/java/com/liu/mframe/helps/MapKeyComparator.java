/*
 * Orders strings by compareTo, in UTF-16 code-unit order, so "B" sorts before "a".
 */
package com.liu.mframe.helps;

import java.util.Comparator;

public class MapKeyComparator implements Comparator<String> {

    @Override
    public int compare(String str1, String str2) {
        return str1.compareTo(str2);
    }

}
