// Stand-in for com.google.android.gms.drive.query.Filters (play-services-drive 8.x): title equality and "or".
package com.google.android.gms.drive.query;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class Filters {
    private Filters() {
    }

    /**
     * The field is ignored: every filter matches on title alone.
     */
    public static Filter eq(SearchableField field, String value) {
        return new Filter(Collections.singleton(value));
    }

    public static Filter or(Filter filter, Filter... additionalFilters) {
        Set<String> titles = new HashSet<>(filter.titles);
        for (Filter other : additionalFilters) titles.addAll(other.titles);
        return new Filter(titles);
    }
}
