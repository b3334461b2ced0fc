/*
 * Plain data holder for a user, filled from the Graph response at login and sent as the request
 * body of saveAppUser. toString omits the bitmap, app version, locale and GCM id.
 */
package com.brirarix.app.model;

import android.graphics.Bitmap;

public class AppUser {
    public String id;
    public int points;
    public float credits;
    public String name;
    public String profilePicUrl;
    public Bitmap profilePic;
    public int appVersion;
    public String locale;
    public String gcmId;

    @Override
    public String toString() {
        return "AppUser{" +
                "id='" + id + '\'' +
                ", points=" + points +
                ", credits=" + credits +
                ", name='" + name + '\'' +
                ", profilePicUrl='" + profilePicUrl + '\'' +
                '}';
    }
}
