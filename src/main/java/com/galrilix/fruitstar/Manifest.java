/*
 * Generated holder of the app's custom permission names, each prefixed with the package name. Code
 * can refer to them as Manifest.permission constants instead of repeating the literal strings.
 */
package com.galrilix.fruitstar;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.galrilix.fruitstar.permission.C2D_MESSAGE";
        public static final String PROCESS_PUSH_MSG="com.galrilix.fruitstar.permission.PROCESS_PUSH_MSG";
        public static final String MIPUSH_RECEIVE="com.galrilix.fruitstar.permission.MIPUSH_RECEIVE";
        public static final String PUSH_PROVIDER="com.galrilix.fruitstar.permission.PUSH_PROVIDER";
        public static final String PUSH_WRITE_PROVIDER="com.galrilix.fruitstar.permission.PUSH_WRITE_PROVIDER";
    }
}
