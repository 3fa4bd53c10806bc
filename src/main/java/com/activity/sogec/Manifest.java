/*
 * Holds the app's custom permission names as string constants, for code that checks or requests
 * them.
 */
package com.activity.sogec;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.activity.sogec.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.activity.sogec.permission.MAPS_RECEIVE";
    }
}
