/*
 * Edit-operation codes, matching the 1 to 3 values of Group's operationType.
 */
package com.rallador.rec.entity;

public final class Operation {
    public static final int TYPE_CREATE = 1;
    public static final int TYPE_UPDATE = 2;
    public static final int TYPE_DELETE = 3;
}
