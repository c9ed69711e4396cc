package com.obraren.sceneadsdk;

/**
 * What a day reward view asks of the dialog that shows it.
 */
public interface DayRewardHost {

    void finishPage();

    void handleJump(String toLaunchParam);

    boolean isAutoPop();

    void requestClose();
}
