package com.obnovio.sdk.model;

/**
 * EventBus event: the finished monitoring has been handled (seen or uploaded). Callers pass 1;
 * the subscriber does not read it.
 */
public class MonitorStateEvent {

    public MonitorStateEvent(int state) {
    }
}
