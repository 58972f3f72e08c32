package com.obnovio.sdk.model;

/**
 * EventBus event: the finished monitoring has been handled (1 = seen or uploaded).
 */
public class MonitorStateEvent {

    private int state;

    public MonitorStateEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
