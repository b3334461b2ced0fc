/*
 * Holds one custom permission name, scoped by the app's package, as a constant.
 */
package com.brirarix.app;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.brirarix.app.permission.C2D_MESSAGE";
    }
}
