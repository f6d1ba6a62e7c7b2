/*
 * Event base carrying one integer operation type, set and read through accessors.
 */
package com.ixrorel.middleware.eventbus;

public class BaseEvent {


    private int opertype;

    public int getOpertype() {
        return opertype;
    }

    public void setOpertype(int opertype) {
        this.opertype = opertype;
    }
}
