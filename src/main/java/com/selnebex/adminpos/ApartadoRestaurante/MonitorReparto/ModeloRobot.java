/*
 * A mutable holder for one robot's data: text identifiers and details, three int status values, a
 * nested ModeloRobotStatus and a list of ModeloRobotPoint. The constructor sets every field at
 * once. Each getter and setter reads or replaces a single field, with no checks and no copies.
 */
package com.selnebex.adminpos.ApartadoRestaurante.MonitorReparto;

import com.selnebex.adminpos.Menu.Keenon.ModeloRobotPoint;

import java.util.ArrayList;

public class ModeloRobot {
    private String robotId;
    private String robotCode;
    private String mftCode;
    private String robotName;
    private String robotModel;
    private String appVersion;
    private String city;
    /**
     * Stored as given, with no range checks.
     */
    private int onlineStatus, power, onlineType;
    private ModeloRobotStatus modeloRobotStatus;
    /**
     * Starts as an empty list, but the constructor overwrites it with its argument, so passing
     * null leaves the field null.
     */
    private ArrayList<ModeloRobotPoint> modeloRobotPoint = new ArrayList<>();

    public ModeloRobot(String robotId,
                       String robotCode,
                       String mftCode,
                       String robotName,
                       String robotModel,
                       String appVersion,
                       String city,
                       int onlineStatus,
                       int power,
                       int onlineType,
                       ModeloRobotStatus modeloRobotStatus,
                       ArrayList<ModeloRobotPoint> modeloRobotPoint){
        this.robotId = robotId;
        this.robotCode = robotCode;
        this.mftCode = mftCode;
        this.robotName = robotName;
        this.robotModel = robotModel;
        this.appVersion = appVersion;
        this.city = city;
        this.onlineStatus = onlineStatus;
        this.power = power;
        this.onlineType = onlineType;
        this.modeloRobotStatus = modeloRobotStatus;
        this.modeloRobotPoint = modeloRobotPoint;
    }

    /**
     * Returns the stored list itself, so adding to or removing from it changes this model.
     */
    public ArrayList<ModeloRobotPoint> getModeloRobotPoint() {
        return modeloRobotPoint;
    }

    /**
     * Replaces the reference, so later changes the caller makes to that list show up here.
     */
    public void setModeloRobotPoint(ArrayList<ModeloRobotPoint> modeloRobotPoint) {
        this.modeloRobotPoint = modeloRobotPoint;
    }

    public ModeloRobotStatus getModeloRobotStatus() {
        return modeloRobotStatus;
    }

    public void setModeloRobotStatus(ModeloRobotStatus modeloRobotStatus) {
        this.modeloRobotStatus = modeloRobotStatus;
    }

    public String getRobotId() {
        return robotId;
    }

    public void setRobotId(String robotId) {
        this.robotId = robotId;
    }

    public String getRobotCode() {
        return robotCode;
    }

    public void setRobotCode(String robotCode) {
        this.robotCode = robotCode;
    }

    public String getMftCode() {
        return mftCode;
    }

    public void setMftCode(String mftCode) {
        this.mftCode = mftCode;
    }

    public String getRobotName() {
        return robotName;
    }

    public void setRobotName(String robotName) {
        this.robotName = robotName;
    }

    public String getRobotModel() {
        return robotModel;
    }

    public void setRobotModel(String robotModel) {
        this.robotModel = robotModel;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(int onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public int getOnlineType() {
        return onlineType;
    }

    public void setOnlineType(int onlineType) {
        this.onlineType = onlineType;
    }
}
