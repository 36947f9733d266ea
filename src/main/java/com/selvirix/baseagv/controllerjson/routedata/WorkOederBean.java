/*
 * Holds a task id, a navigation loop count that starts at 1, and the WorkRouteData for one task.
 */
package com.selvirix.baseagv.controllerjson.routedata;

//    "TaskID",
//    "RouteData"
public class WorkOederBean {
    private double TaskID = 1;
    private int navigationLoopNumber = 1;
    private WorkRouteData RouteData;

    public int getNavigationLoopNumber() {
        return navigationLoopNumber;
    }

    public void setNavigationLoopNumber(int navigationLoopNumber) {
        this.navigationLoopNumber = navigationLoopNumber;
    }

    public double getTaskID() {
        return TaskID;
    }

    /**
     * Takes an int but stores it in a double, so setTaskID(7) makes getTaskID() return 7.0.
     */
    public void setTaskID(int taskID) {
        TaskID = taskID;
    }

    public WorkRouteData getRouteData() {
        return RouteData;
    }

    public void setRouteData(WorkRouteData routeData) {
        RouteData = routeData;
    }
}
