/*
 * Immutable record of five text fields. Only pointId, pointName and uuid have getters, while area
 * and caseType are stored without one.
 */
package com.selnebex.adminpos.Menu.Keenon;

public class ModeloRobotPoint {
    private final String pointId, pointName, area, uuid, caseType;

    public ModeloRobotPoint(String pointId, String pointName, String area, String uuid, String caseType) {
        this.pointId = pointId;
        this.pointName = pointName;
        this.area = area;
        this.uuid = uuid;
        this.caseType = caseType;
    }

    public String getPointId() {
        return pointId;
    }

    public String getPointName() {
        return pointName;
    }

    public String getUuid() {
        return uuid;
    }
}
