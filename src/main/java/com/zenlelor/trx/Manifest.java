/*
 * Holds one custom permission name as a string constant.
 */
package com.zenlelor.trx;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.zenlelor.conanco.permission.C2D_MESSAGE";
    }
}
