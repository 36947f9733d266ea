/*
 * Holds one route: a map code with a preset default, an origin point, the list of route points,
 * their count and a name.
 */
package com.selvirix.baseagv.controllerjson.routedata;

import java.util.List;

/**
 * "BIMMapCode": "B1-F1-Z1",
 * "NumOfPoints",
 * "OrgPt",
 * "RoutePts"
 */
public class WorkRouteData {
    private String BIMMapCode = "B1-F1-Z1";
    private double NumOfPoints;
    private WorkPointBean OrgPt;
    private List<WorkPointBean> RoutePts;

    public String getBIMMapCode() {
        return BIMMapCode;
    }

    public void setBIMMapCode(String BIMMapCode) {
        this.BIMMapCode = BIMMapCode;
    }

    public double getNumOfPoints() {
        return NumOfPoints;
    }

    public void setNumOfPoints(double numOfPoints) {
        NumOfPoints = numOfPoints;
    }

    public WorkPointBean getOrgPt() {
        return OrgPt;
    }

    public void setOrgPt(WorkPointBean orgPt) {
        OrgPt = orgPt;
    }

    public List<WorkPointBean> getRoutePts() {
        return RoutePts;
    }

    /**
     * NumOfPoints is set from the list size before the list is stored, so three points give 3.0.
     * The count does not follow later changes to the list, and a later setNumOfPoints call can
     * make it disagree with the list. A null list throws NullPointerException and leaves both
     * fields unchanged.
     */
    public void setRoutePts(List<WorkPointBean> mroutePoints) {
        NumOfPoints = mroutePoints.size();
        RoutePts = mroutePoints;
    }

    private String Name;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }
}
