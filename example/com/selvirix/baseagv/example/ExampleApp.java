/*
 * Runs one command-line session against a robot and prints every callback it gets. main points the
 * singleton AGVManager at the address, registers this object as listener and connects, then blocks
 * on the latch for at most ten seconds before it disconnects. The callbacks carry the session
 * forward: connection success sends the login, and the login answer sends the status and map-list
 * requests. The map list, a refused or failed connection, or any non-OK result counts the latch
 * down, so main can finish early.
 */
package com.selvirix.baseagv.example;

import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.TextFormat;
import com.selvirix.baseagv.AGVManager;
import com.selvirix.baseagv.impl.RobotListener;
import com.selvirix.baseagv.proto.Robot;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The README's example, an app's part: prints each callback, logs in once connected, asks for the
 * status and the map list, then disconnects. Args: ip port user password.
 */
public class ExampleApp implements RobotListener {
    private final AGVManager agv = AGVManager.getInstance();
    /**
     * Counted down once by whichever ending comes first; later countDown calls on a latch already
     * at zero do nothing, so several endings in one run are harmless.
     */
    private final CountDownLatch done = new CountDownLatch(1);
    private final String user;
    private final String password;

    private ExampleApp(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public static void main(String[] args) throws InterruptedException {
        // Expects ip, port, user and password in that order; fewer than four args throw
        // ArrayIndexOutOfBoundsException here, and a port that is not a number throws
        // NumberFormatException on the next line, both before any connection is tried.
        ExampleApp app = new ExampleApp(args[2], args[3]);
        app.agv.setAGVIPPort(args[0], Integer.parseInt(args[1]));
        // The listener is in place before connectRobot because the whole login chain starts from
        // the connection-success callback.
        app.agv.setRobotListener(app);
        app.agv.connectRobot();
        // The await result is ignored, so a run that never reaches an ending, such as a login with
        // no answer, still disconnects after ten seconds.
        app.done.await(10, TimeUnit.SECONDS);
        app.agv.disconnectRobot();
    }

    @Override
    public void onSocketConnectionSuccess() {
        print("onSocketConnectionSuccess", "");
        agv.loginRobot(user, password);
    }

    @Override
    public void onSocketDisconnection(Exception e) {
        // Does not release the latch, so a dropped link leaves main waiting out the rest of its
        // ten seconds.
        print("onSocketDisconnection", e);
    }

    @Override
    public void onSocketConnectionFailed(Exception e) {
        print("onSocketConnectionFailed", e);
        done.countDown();
    }

    @Override
    public void readData(byte[] head, byte[] body) {
        print("readData", body.length + " bytes");
    }

    @Override
    public void upDateLaserData(byte[] data) {
        print("upDateLaserData", data.length + " bytes");
    }

    @Override
    public void upDateMapData(byte[] data) {
        print("upDateMapData", data.length + " bytes");
    }

    @Override
    public void upDateJsonFileData(byte[] data) {
        print("upDateJsonFileData", text(data));
    }

    @Override
    public void upDateIOTMap(byte[] data) {
        print("upDateIOTMap", text(data));
    }

    @Override
    public void refusedConnect(byte[] data) {
        print("refusedConnect", text(data));
        done.countDown();
    }

    @Override
    public void upDateHeart(byte[] data) {
        print("upDateHeart", "");
    }

    @Override
    public void revControllerData(byte[] data) {
        print("revControllerData", text(data));
    }

    @Override
    public void notifyPGMOperation(byte[] data) {
        print("notifyPGMOperation", text(data));
    }

    @Override
    public void notifyYAMLOperation(byte[] data) {
        print("notifyYAMLOperation", text(data));
    }

    @Override
    public void notifyJSONOperation(byte[] data) {
        print("notifyJSONOperation", text(data));
    }

    @Override
    public void responseResult(Robot.Response.ResponseType type, Robot.Result result) {
        print("responseResult", type + " " + result.getResultState());
        // Any non-OK result ends the run, a refused login among them; an OK result lets the chain
        // go on.
        if (result.getResultState() != Robot.Result.ResultState.RESPONSE_OK) {
            done.countDown();
        }
    }

    @Override
    public void responseLogin(Robot.LoginInfo loginInfo) {
        print("responseLogin", proto(loginInfo));
        // Both requests go out back to back, and only the map-list answer ends the run.
        agv.reqAllFrequentQuery();
        agv.reqMapList();
    }

    @Override
    public void responseMapConfig(Robot.OccupancyGrid grid) {
        print("responseMapConfig", grid.getWidth() + " x " + grid.getHeight());
    }

    @Override
    public void responseLaserConfig(Robot.LaserScan scan) {
        print("responseLaserConfig", scan.getRangesCount() + " ranges");
    }

    @Override
    public void responseMapList(List<Robot.FileInfo> fileInfos) {
        // An empty list prints nothing but still releases the latch on the next line.
        fileInfos.forEach(info -> print("responseMapList", info.getName()));
        done.countDown();
    }

    @Override
    public void responseRosStatus(Robot.RosPose pose, Robot.LocalizationState state) {
        print("responseRosStatus", proto(pose) + " localization " + state.getState());
    }

    @Override
    public void ros_communication_response_Data(String data) {
        print("ros_communication_response_Data", data);
    }

    private static String text(byte[] data) {
        // Bytes that are not valid UTF-8 come out as replacement characters rather than an
        // exception.
        return new String(data, StandardCharsets.UTF_8);
    }

    private static String proto(MessageOrBuilder message) {
        // Single-line text form of the message, so each callback stays on one printed line.
        return TextFormat.printer().shortDebugString(message);
    }

    private static void print(String callback, Object value) {
        System.out.println("[app] " + callback + " " + value);
    }
}
