package com.tellelin.ttqjh;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Generated from the manifest's permission declaration; change the name there, not here.
         */
        public static final String JPUSH_MESSAGE="com.tellelin.ttqjh.permission.JPUSH_MESSAGE";
    }
}
