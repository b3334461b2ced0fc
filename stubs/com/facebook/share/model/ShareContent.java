// Stand-in for the Facebook SDK, which can't reach Facebook from here.
package com.facebook.share.model;

public abstract class ShareContent {}
