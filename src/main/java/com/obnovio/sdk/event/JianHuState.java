package com.obnovio.sdk.event;

/**
 * Posted when a record's ask-doctor state changes: 1 = may ask, 2 = waiting for a reply,
 * 3 = replied.
 */
public class JianHuState {

    public int state;

    public JianHuState(int state) {
        this.state = state;
    }
}
