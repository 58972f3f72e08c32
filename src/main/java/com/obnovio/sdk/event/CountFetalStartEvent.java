package com.obnovio.sdk.event;

/**
 * Event carrying two flags: isCountFetalFinish is fixed by the constructor, while isStartCunt
 * starts false until setIsStartCunt is called.
 */
public class CountFetalStartEvent {

    public boolean isCountFetalFinish;
    private boolean isStartCunt;

    public CountFetalStartEvent(boolean isCountFetalFinish) {
        this.isCountFetalFinish = isCountFetalFinish;
    }

    public boolean isStartCunt() {
        return isStartCunt;
    }

    public void setIsStartCunt(boolean isStartCunt) {
        this.isStartCunt = isStartCunt;
    }
}
