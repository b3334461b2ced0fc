// Stand-in for Google Play services, which only talk to Google's servers.
package com.google.android.gms.plus.model.people;

public interface Person {
    String getId();

    String getDisplayName();

    Image getImage();

    interface Image {
        String getUrl();
    }
}
