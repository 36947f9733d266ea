/*
 * Produces UTF-8 JSON commands for route and mode control. Each command is a TX2JsonBean with a
 * numeric command id, the next cmdSeq value and an optional data object. jsonCommand and
 * jsonCommandWithData do the serialization, while the public builders only choose the id and the
 * payload. The bytes returned here carry no frame header.
 */
package com.selvirix.baseagv.base.message;

import com.selvirix.baseagv.controllerjson.TX2JsonBean;
import com.selvirix.baseagv.controllerjson.routedata.StartRouteBean;
import com.selvirix.baseagv.controllerjson.routedata.TaskBean;
import com.selvirix.baseagv.controllerjson.routedata.WorkOederBean;
import com.selvirix.baseagv.controllerjson.routedata.WorkPointBean;
import com.selvirix.baseagv.controllerjson.routedata.WorkRouteData;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Messages sent to AGV by app.
 */
public class RouteMessages extends MessageFactory {
    /**
     * Nests the route as TaskBean, then WorkOederBean, then WorkRouteData, so the JSON has the
     * same three levels with the points innermost.
     */
    public static byte[] routeTaskCommand(int taskId, String bimMapId, int navigationLoopNumber, WorkPointBean orgPt, List<WorkPointBean> routePts) {
        WorkRouteData workRouteData = new WorkRouteData();
        workRouteData.setBIMMapCode(bimMapId);
        workRouteData.setOrgPt(orgPt);
        workRouteData.setRoutePts(routePts);

        WorkOederBean workOederBean = new WorkOederBean();
        workOederBean.setTaskID(taskId);
        workOederBean.setNavigationLoopNumber(navigationLoopNumber);
        workOederBean.setRouteData(workRouteData);

        TaskBean taskBean = new TaskBean();
        taskBean.setTaskData(workOederBean);

        return jsonCommandWithData(1003, taskBean);
    }

    public static byte[] navigationPointCommand(WorkPointBean workPointBean) {
        return jsonCommandWithData(1020, workPointBean);
    }

    public static byte[] pauseRouteCommand() {
        return jsonCommand(1004);
    }

    public static byte[] continueRouteCommand() {
        return jsonCommand(1005);
    }

    public static byte[] cancelRouteCommand() {
        return jsonCommand(1006);
    }

    /**
     * Serializes the same way as jsonCommandWithData, but first wraps both integers in a
     * StartRouteBean.
     */
    public static byte[] startRouteCommand(int bPoint, int workIndex) {
        TX2JsonBean txBean = buildJsonBean(1007, new StartRouteBean(bPoint, workIndex));
        Gson gson = new Gson();
        String jsonStr = gson.toJson(txBean);

        return jsonStr.getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] turnAutoModeCommand() {
        return jsonCommand(1008);
    }

    public static byte[] turnManualModeCommand() {
        return jsonCommand(1009);
    }

    public static byte[] quickStopCommand() {
        return jsonCommand(1010);
    }

    public static byte[] cancelQuickStopCommand() {
        return jsonCommand(1011);
    }

    /**
     * With no data, the bean's data field is an empty string rather than absent.
     */
    public static byte[] jsonCommand(int cmdId) {
        TX2JsonBean txBean = buildJsonBean(cmdId, null);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(txBean);

        return jsonStr.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * A new Gson is created on each call, so no serializer state is shared. obj is serialized by
     * reflection over its fields.
     */
    public static byte[] jsonCommandWithData(int cmdId, Object obj) {
        TX2JsonBean txBean = buildJsonBean(cmdId, obj);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(txBean);

        return jsonStr.getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] resumeWorkInfoCommand() {
        return jsonCommand(1022);
    }

}
