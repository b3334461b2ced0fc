package com.brirarix.app.model;

import android.graphics.Bitmap;

/**
 * Plain data holder for a user's profile statistics, as returned by getProfile.
 */
public class Profile {
    public int      points;
    public float    credits;
    public float    creditsInPlay;
    public String   name;
    public Bitmap   profilePic;
    public int      wonBets;
    public int      lostBets;
    public float    wonCredits;
    public float    lostCredits;
    public int      rankByPoints;
    public int      rankByCredits;
}
