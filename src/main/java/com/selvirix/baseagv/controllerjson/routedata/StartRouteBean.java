/*
 * Carries a BPoint value and a work index with plain getters and setters; the one-argument
 * constructor leaves WorkIndex at 0.
 */
package com.selvirix.baseagv.controllerjson.routedata;

public class StartRouteBean {
    private  int BPoint =0;
    private  int WorkIndex;

    public StartRouteBean(int BPoint) {
        this.BPoint = BPoint;
    }

    public StartRouteBean(int BPoint, int workIndex) {
        this.BPoint = BPoint;
        WorkIndex = workIndex;
    }

    public int getBPoint() {
        return BPoint;
    }

    public void setBPoint(int BPoint) {
        this.BPoint = BPoint;
    }

    public int getWorkIndex() {
        return WorkIndex;
    }

    public void setWorkIndex(int workIndex) {
        WorkIndex = workIndex;
    }
}
