// Stand-in for com.google.android.gms.drive.query.Filter (play-services-drive 8.x): a set of accepted titles
// (the only field the app filters on).
package com.google.android.gms.drive.query;

import java.util.Set;

public final class Filter {
    final Set<String> titles;

    Filter(Set<String> titles) {
        this.titles = titles;
    }
}
