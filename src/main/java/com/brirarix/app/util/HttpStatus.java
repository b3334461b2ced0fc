/*
 * Named HTTP status codes, kept as int constants for comparisons.
 */
package com.brirarix.app.util;

public class HttpStatus {

    // 2xx: success
    public static final int OK = 200;
    public static final int NO_CONTENT = 204;

}
