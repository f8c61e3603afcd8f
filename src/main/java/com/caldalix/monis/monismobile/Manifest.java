/*
 * Holds the C2D_MESSAGE permission name as a Java constant.
 */
package com.caldalix.monis.monismobile;

final public class Manifest {
    final static public class permission {
        public final static String C2D_MESSAGE = "com.caldalix.monis.monismobile.permission.C2D_MESSAGE";
    }
}
