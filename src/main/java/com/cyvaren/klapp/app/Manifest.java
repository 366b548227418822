package com.cyvaren.klapp.app;

/**
 * Convenience class for accessing source code resources.
 */
public final class Manifest {
    /**
     * Convenience class for accessing source code resources scoped within the
     * permission namespace.
     */
    public static final class permission {
       /**
        * Permission string for registering with GCM.
        */
        public static final java.lang.String C2D_MESSAGE="com.cyvaren.klapp.app.permission.C2D_MESSAGE";
    }
}
