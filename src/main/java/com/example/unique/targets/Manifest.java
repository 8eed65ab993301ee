/*
 * Holds one permission name string in a nested permission class.
 */
package com.example.unique.targets;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.cp389.Unity.permission.JPUSH_MESSAGE";
    }
}
