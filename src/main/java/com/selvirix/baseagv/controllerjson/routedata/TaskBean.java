/*
 * Wraps a WorkOederBean as TaskData beside message id, device code and device IP fields that keep
 * their initial values, since no method here reads or changes them.
 */
package com.selvirix.baseagv.controllerjson.routedata;

/**
 * //    "MsgID": "Msg001",
 * //    "DeviceCode": "Dev001",
 * //    "DeviceIP": "192.168.0.1",
 */
public class TaskBean {
    private String MsgID ="Msg001";
    private String DeviceCode ="Dev001";
    private String DeviceIP ="192.168.0.1";
    private WorkOederBean TaskData;

    public WorkOederBean getTaskData() {
        return TaskData;
    }

    public void setTaskData(WorkOederBean taskData) {
        TaskData = taskData;
    }
}
