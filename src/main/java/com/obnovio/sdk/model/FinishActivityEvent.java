/*
 * Holds one int state. setState returns this so calls can be chained.
 */
package com.obnovio.sdk.model;

public class FinishActivityEvent {
    private int state;

    public FinishActivityEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public FinishActivityEvent setState(int state) {
        this.state = state;
        return this;
    }
}
