/*
 * Drives each public AGVManager job end to end against a StandInRobot listening on a free local
 * port. Every listener callback is recorded by a Recorder, and the tests assert on callbacks by
 * name and argument. Each test gets a fresh robot but shares the singleton manager, so start
 * rebinds the address and listener, and stop disconnects before it closes the robot. The helpers
 * connect and login build the session step by step. await and barrier read the recorder queue in
 * arrival order, and jsonAnswers checks JSON command replies by their cmd_type.
 */
package com.selvirix.baseagv;

import com.google.gson.JsonParser;
import com.selvirix.baseagv.config.NetworkConfig;
import com.selvirix.baseagv.controllerjson.routedata.WorkPointBean;
import com.selvirix.baseagv.impl.Direction;
import com.selvirix.baseagv.impl.FileType;
import com.selvirix.baseagv.proto.Robot;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.StandInRobot;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.*;

/** The jobs of JOBS.md, each through AGVManager against a fresh stand-in robot on 127.0.0.1. */
class AgvJobsTest {
    /**
     * Chosen once for the whole class; every test's StandInRobot binds this same port.
     */
    private static int port;
    /**
     * A singleton, so whatever it keeps, like the static NetworkConfig.sessionId set at login,
     * outlives a single test.
     */
    private final AGVManager agv = AGVManager.getInstance();
    private final Recorder recorder = new Recorder();
    private StandInRobot robot;

    @BeforeAll
    static void pickPort() throws IOException {
        // Port 0 lets the system pick a free port; the probe socket closes at once so StandInRobot
        // can bind it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
    }

    @BeforeEach
    void start() throws IOException {
        robot = new StandInRobot(port, "admin", "secret");
        agv.setAGVIPPort("127.0.0.1", port);
        // The recorder belongs to this test instance, and JUnit makes one instance per test, so no
        // event from an earlier test reaches this one.
        agv.setRobotListener(recorder.listener);
    }

    @AfterEach
    void stop() throws Exception {
        agv.disconnectRobot();
        robot.close();
    }

    private Object[] await(String name) throws InterruptedException {
        // Names of skipped callbacks are dropped; tests that need them call recorder.until
        // directly.
        return recorder.until(name, new ArrayList<>());
    }

    /** What reaches the listener before the answer to a heartbeat sent now. */
    private List<String> barrier() throws InterruptedException {
        // Tests use the list to show that a callback did not come before a later request was
        // answered, e.g. no responseLogin after a failed login.
        agv.sendHeart();
        List<String> passed = new ArrayList<>();
        recorder.until("upDateHeart", passed);
        return passed;
    }

    private void connect() throws InterruptedException {
        agv.connectRobot();
        await("onSocketConnectionSuccess");
    }

    private void login() throws InterruptedException {
        connect();
        agv.loginRobot("admin", "secret");
        await("responseLogin");
    }

    private static String text(Object bytes) {
        return new String((byte[]) bytes, StandardCharsets.UTF_8);
    }

    /** The cmd_type of each JSON answer, as many as there were calls. */
    private List<Integer> jsonAnswers(Runnable... calls) throws InterruptedException {
        List<Integer> types = new ArrayList<>();
        for (Runnable call : calls) {
            call.run();
            // Each answer is awaited before the next call, so the types line up with the calls;
            // index 1 is the String argument of ros_communication_response_Data.
            String answer = (String) await("ros_communication_response_Data")[1];
            // The answer must be a JSON object with an integer cmd_type, or parsing throws and the
            // test fails.
            types.add(JsonParser.parseString(answer).getAsJsonObject().get("cmd_type").getAsInt());
        }
        return types;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 polls 50 ms apart, about 5 seconds, then one last check whose failure fails
        // the test.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    void connectsBothLinksAndDisconnects() throws Exception {
        connect();
        waitFor(robot::busy);
        await("upDateLaserData"); // streamed on the second link, 6969
        agv.disconnectRobot();
        List<String> passed = new ArrayList<>();
        // The names that come before the disconnection show it was not reported as a failed
        // connection.
        recorder.until("onSocketDisconnection", passed);
        assertFalse(passed.contains("onSocketConnectionFailed"));

        // With the robot closed nothing listens on the port, so the next connect must end in
        // onSocketConnectionFailed.
        robot.close();
        agv.connectRobot();
        await("onSocketConnectionFailed");
    }

    @Test
    void logsIn() throws Exception {
        connect();
        agv.loginRobot("admin", "secret");
        Object[] result = await("responseResult");
        assertEquals(Robot.Response.ResponseType.RESPONSE_LOGIN, result[1]);
        assertEquals(Robot.Result.ResultState.RESPONSE_OK, ((Robot.Result) result[2]).getResultState());
        Robot.LoginInfo info = (Robot.LoginInfo) await("responseLogin")[1];
        // The id is kept in the static NetworkConfig.sessionId, which requestBeforeLoginFails sets
        // to 0 to send a request as if never logged in.
        assertNotEquals(0, info.getSessionId());
        assertEquals(info.getSessionId(), NetworkConfig.sessionId);
    }

    @Test
    void wrongPasswordIsRefused() throws Exception {
        connect();
        agv.loginRobot("admin", "wrong");
        Object[] result = await("responseResult");
        assertEquals(Robot.Result.ResultState.RESPONSE_FAILED, ((Robot.Result) result[2]).getResultState());
        // The barrier shows that no responseLogin followed the failed result.
        assertFalse(barrier().contains("responseLogin"));
    }

    @Test
    void requestBeforeLoginFails() throws Exception {
        connect();
        // Forces id 0, since an earlier test's login may have left this static field nonzero.
        NetworkConfig.sessionId = 0;
        agv.reqMapList();
        Object[] result = await("responseResult");
        assertEquals(Robot.Response.ResponseType.RESPONSE_MAP_LIST, result[1]);
        assertEquals(Robot.Result.ResultState.RESPONSE_FAILED, ((Robot.Result) result[2]).getResultState());
        assertFalse(barrier().contains("responseMapList"));
    }

    @Test
    void heartbeatRunsAndCanBeSwitchedOffWhileConnected() throws Exception {
        connect();
        // Two heartbeats show the periodic pulse is running before it is switched off.
        await("upDateHeart");
        await("upDateHeart");
        agv.setHeartEnable(false);
        try {
            // 1.5 s lets a heartbeat already under way arrive before the events are cleared; the
            // next 3 s must then stay free of upDateHeart.
            Thread.sleep(1500);
            recorder.events.clear();
            Thread.sleep(3000);
            List<String> quiet = new ArrayList<>();
            recorder.events.forEach(e -> quiet.add((String) e[0]));
            assertFalse(quiet.contains("upDateHeart"), "heartbeats went on: " + quiet);
            assertTrue(robot.busy());
            // A manual heartbeat is still answered while the periodic one is off.
            agv.sendHeart();
            await("upDateHeart");
        } finally {
            // Restored in finally, since otherwise the singleton manager would carry heartbeats
            // switched off into later tests.
            agv.setHeartEnable(true);
        }
        // Two more heartbeats show the periodic pulse came back.
        await("upDateHeart");
        await("upDateHeart");
    }

    @Test
    void controllerServerInfo() throws Exception {
        connect();
        agv.reqControllerServerInfo();
        // The controller data is UTF-8 text that names the map home.
        assertTrue(text(await("revControllerData")[1]).contains("home"));
    }

    @Test
    void status() throws Exception {
        login();
        agv.reqAllFrequentQuery();
        Object[] status = await("responseRosStatus");
        assertEquals(2.0, ((Robot.RosPose) status[1]).getPosition().getX());
        assertEquals(0, ((Robot.LocalizationState) status[2]).getState());
    }

    @Test
    void laser() throws Exception {
        login();
        agv.reqLaserConfigAndData();
        Robot.LaserScan scan = (Robot.LaserScan) await("responseLaserConfig")[1];
        assertEquals(36, scan.getRangesCount());
        assertTrue(scan.getRanges(0) > 1.0f && scan.getRanges(0) < 2.5f); // the wall behind it
        assertTrue(((byte[]) await("upDateLaserData")[1]).length > 0);
    }

    @Test
    void mapList() throws Exception {
        login();
        agv.reqMapList();
        List<?> maps = (List<?>) await("responseMapList")[1];
        assertEquals("home", ((Robot.FileInfo) maps.get(0)).getName());
    }

    @Test
    void currentMap() throws Exception {
        login();
        agv.reqMapConfigAndData();
        Robot.OccupancyGrid grid = (Robot.OccupancyGrid) await("responseMapConfig")[1];
        // 40 by 30 cells, 1200 in all, with one data byte per cell.
        assertEquals(40 * 30, grid.getWidth() * grid.getHeight());
        assertEquals(grid.getWidth() * grid.getHeight(), grid.getData().size());
    }

    @Test
    void mapPreview() throws Exception {
        login();
        agv.reqMapConfigAndData();
        Robot.OccupancyGrid grid = (Robot.OccupancyGrid) await("responseMapConfig")[1];
        agv.reqPreViewMap("home");
        // The preview of the loaded map carries the same bytes as the grid's data.
        assertArrayEquals(grid.getData().toByteArray(), (byte[]) await("upDateMapData")[1]);
    }

    @Test
    void loadsAndDeletesMaps() throws Exception {
        login();
        agv.startMapping();
        agv.finishMapping("lab");
        // The test waits for the save of lab to be announced before it loads lab.
        await("upDateIOTMap");
        agv.loadMapByRoomBean("lab");
        // With lab loaded, deleting home leaves lab as the only map.
        agv.deleteMap("home");
        agv.reqMapList();
        assertEquals(List.of(Robot.FileInfo.newBuilder().setName("lab").build()), await("responseMapList")[1]);
        agv.reqMapConfigAndData();
        await("responseMapConfig"); // lab is loaded

        // Deleting the loaded map leaves no current map, so the next map request fails with
        // RESPONSE_FAILED.
        agv.deleteMap("lab");
        agv.reqMapConfigAndData();
        Object[] result = await("responseResult");
        assertEquals(Robot.Result.ResultState.RESPONSE_FAILED, ((Robot.Result) result[2]).getResultState());
    }

    @Test
    void mappingSavesAndCancelSavesNothing() throws Exception {
        login();
        agv.startMapping();
        agv.finishMapping("lab");
        assertEquals("lab", text(await("upDateIOTMap")[1]));

        agv.startMapping();
        agv.cancelMapping();
        // After cancelMapping this finish saves nothing: no upDateIOTMap comes, and there are
        // still two maps, home then lab.
        agv.finishMapping("gone");
        agv.reqMapList();
        List<String> passed = new ArrayList<>();
        List<?> maps = (List<?>) recorder.until("responseMapList", passed)[1];
        assertFalse(passed.contains("upDateIOTMap"));
        assertEquals(2, maps.size());
        assertEquals("lab", ((Robot.FileInfo) maps.get(1)).getName());
    }

    @Test
    void initialPose() throws Exception {
        login();
        // A yaw of 90 degrees becomes the quaternion z = sin 45° and w = cos 45°, both √0.5 ≈
        // 0.7071, and the localization state turns from 0 to 1.
        agv.setInitPos(1f, 1.25f, 90f);
        agv.reqAllFrequentQuery();
        Object[] status = await("responseRosStatus");
        Robot.RosPose pose = (Robot.RosPose) status[1];
        assertEquals(1.0, pose.getPosition().getX());
        assertEquals(1.25, pose.getPosition().getY());
        assertEquals(Math.sqrt(0.5), pose.getOrientation().getZ(), 1e-6);
        assertEquals(Math.sqrt(0.5), pose.getOrientation().getW(), 1e-6);
        assertEquals(1, ((Robot.LocalizationState) status[2]).getState());
    }

    @Test
    void manualDriveSetsOneAxisWithItsSign() throws Exception {
        login();
        // DOWN 5 gives linear x −5 and YAW_RIGHT 2 gives angular z −2; the last assert shows the
        // second command replaces the first whole, with linear x back at 0.
        agv.move(Direction.DOWN, 5);
        waitFor(() -> robot.cmdvel.getLinearX() == -5);
        agv.move(Direction.YAW_RIGHT, 2);
        waitFor(() -> robot.cmdvel.getAngularZ() == -2);
        assertEquals(Robot.Cmdvel.newBuilder().setAngularZ(-2).build(), robot.cmdvel);
    }

    @Test
    void navigationPointAndFixedDistanceMove() throws Exception {
        connect();
        // Both navigation calls answer with the same cmd_type and the stop with another, one
        // answer per call in order.
        assertEquals(List.of(1020, 1020, 1006), jsonAnswers(
                () -> agv.setNavigationPoint(1.5, 2, 90),
                () -> agv.fixedDistanceMoveStart(0.5, 0, 1),
                agv::fixedDistanceMoveStop));
    }

    @Test
    void routeTask() throws Exception {
        connect();
        WorkPointBean start = new WorkPointBean(0, 0);
        // Both startRoutePose overloads answer with the same cmd_type.
        assertEquals(List.of(1003, 1007, 1007, 1004, 1005, 1006), jsonAnswers(
                () -> agv.moveRoutePose(7, "B1-F1-Z1", 1, start, List.of(new WorkPointBean(1, 2))),
                () -> agv.startRoutePose(3),
                () -> agv.startRoutePose(1, 3),
                agv::pauseRoutePose,
                agv::continueRoutePose,
                agv::cancelRoutePose));
    }

    @Test
    void modesAndBrake() throws Exception {
        connect();
        assertEquals(List.of(1008, 1009, 1010, 1011, 1022), jsonAnswers(
                agv::turnAutoMode,
                agv::turnManualMode,
                agv::quickStop,
                agv::cancelQuickStop,
                agv::getResumeWorkInfo));
    }

    @Test
    void mapFileEdits() throws Exception {
        login();
        byte[] cells = new byte[40 * 30];
        // Marks one cell, index 41, so the later preview matches only if the PGM edit was saved.
        cells[41] = 100;
        agv.editFileInfo(FileType.PGM_EDIT, "home", cells);
        assertTrue(text(await("notifyPGMOperation")[1]).contains("saved"));
        agv.reqPreViewMap("home");
        assertArrayEquals(cells, (byte[]) await("upDateMapData")[1]);

        agv.editFileInfo(FileType.YAML_EDIT, "home", "resolution: 0.1\n".getBytes(StandardCharsets.UTF_8));
        assertTrue(text(await("notifyYAMLOperation")[1]).contains("saved"));

        byte[] json = "{\"points\":[1,2,3]}".getBytes(StandardCharsets.UTF_8);
        agv.editFileInfo(FileType.JSON_EDIT, "home", json);
        assertTrue(text(await("notifyJSONOperation")[1]).contains("saved"));
        // A JSON edit is followed by upDateJsonFileData, which carries the saved file back
        // unchanged.
        assertArrayEquals(json, (byte[]) await("upDateJsonFileData")[1]);

        // Deleting needs no content, so an empty array is sent.
        agv.editFileInfo(FileType.JSON_DELETE, "home", new byte[0]);
        assertTrue(text(await("notifyJSONOperation")[1]).contains("deleted"));
    }

    @Test
    void rosCommunication() throws Exception {
        connect();
        String request = "{\"op\":\"call_service\",\"service\":\"/battery\"}";
        agv.sendRosCommunicationRequestData(request);
        // The robot answers with the request text unchanged.
        assertEquals(request, await("ros_communication_response_Data")[1]);
    }

    @Test
    void refusedWhileAnotherAppIsConnected() throws Exception {
        // A second app's socket reaches the robot first, so the manager's link opens and is then
        // refused.
        try (Socket other = new Socket("127.0.0.1", port)) {
            waitFor(robot::busy);
            agv.connectRobot();
            List<String> passed = new ArrayList<>();
            Object[] refused = recorder.until("refusedConnect", passed);
            assertTrue(text(refused[1]).contains("refused"));
            // The refused link still connects at the socket level and then drops; no
            // onSocketConnectionFailed appears.
            assertEquals(List.of("onSocketConnectionSuccess", "onSocketDisconnection"),
                    passed.stream().filter(name -> name.startsWith("onSocket")).toList());
        }
    }
}
