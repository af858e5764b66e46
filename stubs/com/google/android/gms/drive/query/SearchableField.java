// Stand-in for com.google.android.gms.drive.query.SearchableField (play-services-drive 8.x): only TITLE is searched.
package com.google.android.gms.drive.query;

public final class SearchableField {
    public static final SearchableField TITLE = new SearchableField();

    private SearchableField() {
    }
}
