// Stand-in for the Facebook SDK, which can't reach Facebook from here.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) { super(message); }
}
