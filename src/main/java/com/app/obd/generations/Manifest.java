/*
 * Holds the app's map-receive permission name as a string constant.
 */
package com.app.obd.generations;

public final class Manifest {

    public static final class permission {
        public static final String MAPS_RECEIVE = "com.app.obd.generations.permission.MAPS_RECEIVE";
    }
}
