package com.selvirix.baseagv.controllerjson;

import com.selvirix.baseagv.codec.PacketFramer;
import com.selvirix.baseagv.controllerjson.routedata.WorkPointBean;
import com.selvirix.baseagv.base.BaseAgvManager;
import com.selvirix.baseagv.base.message.RouteMessages;

import java.util.List;

/**
 * Static helpers that build controller JSON commands via {@link RouteMessages},
 * wrap them in a cmd=0x05 frame and send them with {@link #sendMessage(byte[])}.
 */
public class ControllerJsonCommands extends BaseAgvManager {

    /**
     * 发送巡航任务数据给控制器（AGV）。
     *
     * @param taskId    task ID
     * @param bimMapCode BIM map ID
     * @param loopNumber navigation loop count
     * @param startPose start pose bean
     * @param pointPath list of target point beans for the route
     */
    public static void sendPathTask(int taskId, String bimMapCode, int loopNumber,
                                    WorkPointBean startPose, List<WorkPointBean> pointPath) {
        // No checks here. A null or empty pointPath or startPose is passed straight to
        // RouteMessages.
        byte[] json = RouteMessages.routeTaskCommand(taskId, bimMapCode, loopNumber, startPose, pointPath);
        sendMessage(wrapFrame(json));
    }

    /**
     * 发送导航点数据给控制器（AGV）。
     *
     * @param navigationPoint navigation point
     */
    public static void sendWorkPoint(WorkPointBean navigationPoint) {
        // A null navigationPoint is passed on unchecked.
        byte[] json = RouteMessages.navigationPointCommand(navigationPoint);
        sendMessage(wrapFrame(json));
    }

    public static void sendPauseRoute() {
        byte[] json = RouteMessages.pauseRouteCommand();
        sendMessage(wrapFrame(json));
    }

    public static void sendContinueRoute() {
        byte[] json = RouteMessages.continueRouteCommand();
        sendMessage(wrapFrame(json));
    }

    public static void sendCancelRoute() {
        byte[] json = RouteMessages.cancelRouteCommand();
        sendMessage(wrapFrame(json));
    }

    /**
     * bPoint and workIndex go through with no range checks.
     */
    public static void sendStartRoute(int bPoint, int workIndex) {
        byte[] json = RouteMessages.startRouteCommand(bPoint, workIndex);
        sendMessage(wrapFrame(json));
    }

    public static void sendTurnAutoMode() {
        byte[] json = RouteMessages.turnAutoModeCommand();
        sendMessage(wrapFrame(json));
    }

    public static void sendTurnManualMode() {
        byte[] json = RouteMessages.turnManualModeCommand();
        sendMessage(wrapFrame(json));
    }

    public static void sendQuickStop() {
        byte[] json = RouteMessages.quickStopCommand();
        sendMessage(wrapFrame(json));
    }

    public static void sendCancelQuickStop() {
        byte[] json = RouteMessages.cancelQuickStopCommand();
        sendMessage(wrapFrame(json));
    }

    public static void sendResumeWorkInfo() {
        byte[] json = RouteMessages.resumeWorkInfoCommand();
        sendMessage(wrapFrame(json));
    }

    /**
     * Wraps a JSON-encoded byte[] in a cmd=0x05 frame.
     *
     * @param json bytes to wrap (typically from {@link RouteMessages})
     * @return framed byte[] ready to dispatch via {@link #sendMessage(byte[])}
     */
    public static byte[] wrapFrame(byte[] json) {
        // Every command in this class uses frame type 5, so the frames differ only in their JSON
        // content.
        return PacketFramer.buildFrame(json, 5);
    }
}
