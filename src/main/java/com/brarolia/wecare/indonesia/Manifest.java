/*
 * Holds the push-service permission name as a string constant.
 */
package com.brarolia.wecare.indonesia;

public final class Manifest {
    public static final class permission {
        public static final String PUSH_SERVICE="com.brarolia.push.permission.PUSH_SERVICE";
    }
}
