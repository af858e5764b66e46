// Stand-in for com.google.android.gms.drive.query.Query (play-services-drive 8.x): all added filters must match.
package com.google.android.gms.drive.query;

import java.util.ArrayList;
import java.util.List;

public final class Query {
    private final List<Filter> filters;

    Query(List<Filter> filters) {
        this.filters = filters;
    }

    /** Used by the local DriveFolder stand-in to run the query. */
    public boolean matchesTitle(String title) {
        for (Filter filter : filters) {
            if (!filter.titles.contains(title)) return false;
        }
        return true;
    }

    public static class Builder {
        private final List<Filter> filters = new ArrayList<>();

        public Builder addFilter(Filter filter) {
            filters.add(filter);
            return this;
        }

        public Query build() {
            return new Query(new ArrayList<>(filters));
        }
    }
}
