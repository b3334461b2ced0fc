// Stand-in for the Facebook SDK, which can't reach Facebook from here.
package com.facebook.share;

public interface Sharer {
    class Result {}
}
