/*
 * Sorts AppInfo items by name with String.compareTo, which is case-sensitive, so "Zoo" sorts
 * before "apple".
 */
package com.belnora.apputils;

import java.util.Comparator;

public class AppNameComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareByName((AppInfo) lhs, (AppInfo) rhs);
    }

    public int compareByName(AppInfo lhs,AppInfo rhs)
    {
        return lhs.getName().compareTo(rhs.getName());
    }
}
