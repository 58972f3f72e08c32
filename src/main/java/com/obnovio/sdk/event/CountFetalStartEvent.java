package com.obnovio.sdk.event;

/**
 * Event carrying two flags: isCountFetalFinish is fixed by the constructor, while isStartCount
 * starts false until setIsStartCount is called.
 */
public class CountFetalStartEvent {

    public boolean isCountFetalFinish;
    private boolean isStartCount;

    public CountFetalStartEvent(boolean isCountFetalFinish) {
        this.isCountFetalFinish = isCountFetalFinish;
    }

    public boolean isStartCount() {
        return isStartCount;
    }

    public void setIsStartCount(boolean isStartCount) {
        this.isStartCount = isStartCount;
    }
}
