// Stand-in for com.google.android.gms.plus.model.people.Person (play-services-plus 8.x): the profile members the
// app reads. The Plus stand-in has no current person, so nothing implements it.
package com.google.android.gms.plus.model.people;

public interface Person {
    boolean hasDisplayName();

    String getDisplayName();

    boolean hasNickname();

    String getNickname();

    Name getName();

    boolean hasImage();

    Image getImage();

    interface Name {
        String getGivenName();
    }

    interface Image {
        String getUrl();
    }
}
