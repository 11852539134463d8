/*
 * Holds the status values that go with a ModeloRobot: scene code and name, charge status and
 * whether it can be called, all as mutable strings that are set together in the constructor.
 */
package com.selnebex.adminpos.Menu.Keenon;

public class ModeloRobotStatus {

    private String sceneCode;
    private String sceneName;
    /**
     * chargeStatus and canBeCalled stay as plain strings with no parsing to a boolean or number,
     * so any conversion is left to the code that reads them.
     */
    private String chargeStatus;
    private String canBeCalled;

    public ModeloRobotStatus(String sceneCode, String sceneName, String chargeStatus, String canBeCalled) {
        this.sceneCode = sceneCode;
        this.sceneName = sceneName;
        this.chargeStatus = chargeStatus;
        this.canBeCalled = canBeCalled;
    }

    public String getSceneCode() {
        return sceneCode;
    }

    public void setSceneCode(String sceneCode) {
        this.sceneCode = sceneCode;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public String getChargeStatus() {
        return chargeStatus;
    }

    public void setChargeStatus(String chargeStatus) {
        this.chargeStatus = chargeStatus;
    }

    public String getCanBeCalled() {
        return canBeCalled;
    }

    public void setCanBeCalled(String canBeCalled) {
        this.canBeCalled = canBeCalled;
    }
}
