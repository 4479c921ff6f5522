/*
 * Holds the app's custom permission name as a compile-time string constant.
 */
package com.milevia.fooddoor;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.milevia.fooddoor.permission.C2D_MESSAGE";
    }
}
