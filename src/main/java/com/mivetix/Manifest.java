/*
 * Holds one custom permission name as a constant under this app's package namespace.
 */
package com.mivetix;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.mivetix.permission.JPUSH_MESSAGE";
    }
}
