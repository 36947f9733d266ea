package com.selvirix.baseagv;

import com.selvirix.baseagv.config.NetworkConfig;
import com.selvirix.baseagv.base.BaseAgvManager;
import com.selvirix.baseagv.base.message.AgvMessages;
import com.selvirix.baseagv.net.RobotConnection;
import com.selvirix.baseagv.controllerjson.ControllerJsonCommands;
import com.selvirix.baseagv.controllerjson.routedata.WorkPointBean;
import com.selvirix.baseagv.codec.PacketFramer;
import com.selvirix.baseagv.codec.Quaternion;
import com.selvirix.baseagv.codec.ZlibUtil;
import com.selvirix.baseagv.impl.Direction;
import com.selvirix.baseagv.impl.FileType;
import com.selvirix.baseagv.impl.RobotListener;
import com.selvirix.baseagv.proto.Robot;

import java.util.List;

/**
 * Manager class for AGV robot communication and control.
 * Provides methods for robot connection, login, status queries,
 * movement control, mapping operations, and navigation tasks.
 */
public class AGVManager extends BaseAgvManager {
    /**
     * Created once when the class loads. Every caller shares this instance and the static
     * NetworkConfig state it reads.
     */
    private static AGVManager mAgvManager = new AGVManager();

    public static AGVManager getInstance() {
        return mAgvManager;
    }

    /**
     * This method configures the AGV IP address and port.
     *
     * @param ip   AGV IP address (IPv4)
     * @param port Connection port (e.g., 5979)
     */
    public void setAGVIPPort(String ip, int port) {
        // Only updates the shared static config. No connection is opened or changed here.
        NetworkConfig.ip = ip;
        NetworkConfig.port = port;
    }

    /**
     * Establishes connection to the AGV robot.
     */
    public void connectRobot() {
        RobotConnection.getInstance().connect();
    }

    /**
     * Disconnects from the AGV robot.
     */
    public void disconnectRobot() {
        RobotConnection.getInstance().disconnect();
    }

    /**
     * Performs AGV account login.
     *
     * @param user Username
     * @param pwd  Password
     */
    public void loginRobot(String user, String pwd) {
        // The login frame carries whatever session id is current, and NetworkConfig starts it at
        // 0.
        byte[] bytes = AgvMessages.buildLoginMessage(NetworkConfig.sessionId, user, pwd);
        sendMessage(bytes);
    }

    /**
     * Enables or disables heartbeat packet sending to AGV.
     *
     * @param enable true to enable, false to disable
     */
    public void setHeartEnable(boolean enable) {
        RobotConnection.getInstance().setPulseEnabled(enable);
    }

    /**
     * Sends a single heartbeat packet to AGV.
     */
    public void sendHeart() {
        // A heartbeat is an empty payload framed with protocol type 0xFF. It skips the protobuf
        // builders, so it takes no sequence number.
        byte[] heart = PacketFramer.buildFrame(new byte[0], 0xFF);
        sendMessage(heart);
    }

    /**
     * Requests controller server information.
     */
    public void reqControllerServerInfo() {
        // Same empty-payload frame as the heartbeat, only with protocol type 0x07.
        byte[] bytes = PacketFramer.buildFrame(new byte[0], 0x07);
        sendMessage(bytes);
    }

    /**
     * Requests the frequent query types:
     * QUERY_ROBOT_POSE, QUERY_LOCALIZATION_STATE
     */
    public void reqAllFrequentQuery() {
        byte[] bytes = AgvMessages.frequentQueryRequest(NetworkConfig.sessionId);
        sendMessage(bytes);
    }

    /**
     * Requests laser configuration and laser data.
     */
    public void reqLaserConfigAndData() {
        byte[] bytes = AgvMessages.laserConfigRequest(NetworkConfig.sessionId);
        sendMessage(bytes);
    }

    /**
     * Requests the list of saved maps.
     */
    public void reqMapList() {
        byte[] bytes = AgvMessages.mapListRequest(NetworkConfig.sessionId);
        sendMessage(bytes);
    }

    /**
     * Requests current map configuration and data.
     */
    public void reqMapConfigAndData() {
        byte[] bytes = AgvMessages.mapConfigRequest(NetworkConfig.sessionId);
        sendMessage(bytes);
    }

    /**
     * Requests map preview by map name.
     *
     * @param name Map name
     */
    public void reqPreViewMap(String name) {
        Robot.FileInfo fileInfo = Robot.FileInfo.newBuilder()
                .setName(name)
                .build();
        byte[] bytes = AgvMessages.mapPreviewRequest(NetworkConfig.sessionId, fileInfo);
        sendMessage(bytes);
    }

    /**
     * Loads a map by name (CMD_LOAD_MAP).
     *
     * @param name Map name
     */
    public void loadMapByRoomBean(String name) {
        Robot.FileInfo fileInfo = Robot.FileInfo.newBuilder()
                .setName(name)
                .build();
        byte[] bytes = AgvMessages.loadMapCommand(NetworkConfig.sessionId, fileInfo);
        sendMessage(bytes);
    }

    /**
     * Starts mapping (gmapping) mode.
     */
    public void startMapping() {
        byte[] bytes = AgvMessages.startMappingCommand(NetworkConfig.sessionId);
        sendMessage(bytes);
    }

    /**
     * Finishes mapping and saves the map with the given name.
     *
     * @param name Map name
     */
    public void finishMapping(String name) {
        Robot.FileInfo fileInfo = Robot.FileInfo.newBuilder()
                .setName(name)
                .build();
        byte[] bytes = AgvMessages.buildFileCommand(NetworkConfig.sessionId, Robot.CommandType.CMD_SAVE_MAP, fileInfo);
        sendMessage(bytes);
    }

    /**
     * Cancels the current mapping operation.
     */
    public void cancelMapping() {
        byte[] bytes = AgvMessages.buildCommand(NetworkConfig.sessionId, Robot.CommandType.CMD_CANCEL_MAPPING);
        sendMessage(bytes);
    }

    /**
     * Deletes a map by name.
     *
     * @param name Map name
     */
    public void deleteMap(String name) {
        Robot.FileInfo fileInfo = Robot.FileInfo.newBuilder()
                .setName(name)
                .build();
        byte[] bytes = AgvMessages.deleteMapCommand(NetworkConfig.sessionId, fileInfo);
        sendMessage(bytes);
    }

    /**
     * Sets the initial position of the robot.
     *
     * @param x X coordinate
     * @param y Y coordinate
     * @param t Direction in degrees
     */
    public void setInitPos(float x, float y, float t) {
        // Degrees to radians, e.g. t = 90 gives theta ≈ 1.5708.
        double theta = t * Math.PI / 180.0;

        // The first two angles are 0, so only theta contributes to the orientation.
        Quaternion quaternion = Quaternion.fromEuler(0, 0, theta);
        // z is fixed at 0, so the pose is planar.
        Robot.RosPose rosPose = Robot.RosPose.newBuilder()
                .setPosition(Robot.Point.newBuilder()
                        .setX(x)
                        .setY(y)
                        .setZ(0)
                        .build())
                .setOrientation(Robot.Quaternion.newBuilder()
                        .setX(quaternion.x)
                        .setY(quaternion.y)
                        .setZ(quaternion.z)
                        .setW(quaternion.w)
                        .build())
                .build();
        Robot.NavPose navPose = Robot.NavPose.newBuilder()
                .setPose(rosPose)
                .build();
        // multiPose can be null because CMD_SET_INIT_POSE only reads the single pose.
        byte[] bytes = AgvMessages.buildNavCommand(NetworkConfig.sessionId, Robot.CommandType.CMD_SET_INIT_POSE, navPose, null);
        sendMessage(bytes);
    }

    /**
     * Sends velocity control command to the robot.
     *
     * @param direction Movement direction (UP, DOWN, LEFT, RIGHT, YAW_LEFT, YAW_RIGHT)
     * @param speed     Speed value
     */
    public void move(Direction direction, int speed) {
        // The int speed widens to float. The direction picks the axis and the sign.
        byte[] bytes = AgvMessages.velocityCommand(NetworkConfig.sessionId, direction, speed);
        sendMessage(bytes);
    }

    /**
     * Sets a single navigation goal point.
     *
     * @param x X coordinate in meters
     * @param y Y coordinate in meters
     * @param t Angle
     */
    public void setNavigationPoint(double x, double y, float t) {
        // Metres are scaled by 1000 before sending, e.g. x = 1.5 becomes 1500.
        WorkPointBean workPointBean = new WorkPointBean(x * 1000, y * 1000, t);
        // Control mode 0 is used here and 1 for fixed-distance moves. Both go through the same
        // sendWorkPoint call.
        workPointBean.setControlMode(0);
        ControllerJsonCommands.sendWorkPoint(workPointBean);
    }

    /**
     * Starts fixed distance movement.
     *
     * @param distance Distance to move
     * @param speed    Movement speed
     */
    public void fixedDistanceMoveStart(double distance, double mAngle, int speed) {
        // Unlike setNavigationPoint, distance is passed without the ×1000 scaling.
        WorkPointBean workPointBean = new WorkPointBean(distance, mAngle);
        workPointBean.setMoveSpeed(speed);
        workPointBean.setControlMode(1);
        ControllerJsonCommands.sendWorkPoint(workPointBean);
    }

    /**
     * Stops fixed distance movement.
     */
    public void fixedDistanceMoveStop() {
        ControllerJsonCommands.sendCancelRoute();
    }

    /**
     * Starts a path task using WorkPoint objects.
     *
     * @param taskId     Task ID
     * @param bimMapCode BIM map ID
     * @param loopNumber Navigation loop count
     * @param orgPt      Starting point
     * @param routePts   List of route points
     */
    public void moveRoutePose(int taskId, String bimMapCode, int loopNumber, WorkPointBean orgPt, List<WorkPointBean> routePts) {
        ControllerJsonCommands.sendPathTask(taskId, bimMapCode, loopNumber, orgPt, routePts);
    }

    /**
     * Pauses the current path task.
     */
    public void pauseRoutePose() {
        ControllerJsonCommands.sendPauseRoute();
    }

    /**
     * Continues the paused path task.
     */
    public void continueRoutePose() {
        ControllerJsonCommands.sendContinueRoute();
    }

    /**
     * Cancels the current path task.
     */
    public void cancelRoutePose() {
        ControllerJsonCommands.sendCancelRoute();
    }

    /**
     * Starts the path task with given speed.
     *
     * @param speed Path moving speed
     */
    public void startRoutePose(int speed) {
        // Forwards speed as the first argument and 0 as the second.
        startRoutePose(speed, 0);
    }

    /**
     * Two-argument form. Both values go to sendStartRoute unchanged.
     */
    public void startRoutePose(int speed, int workIndex) {
        ControllerJsonCommands.sendStartRoute(speed, workIndex);
    }

    /**
     * Turns on auto mode.
     */
    public void turnAutoMode() {
        ControllerJsonCommands.sendTurnAutoMode();
    }

    /**
     * Turns on manual mode.
     */
    public void turnManualMode() {
        ControllerJsonCommands.sendTurnManualMode();
    }

    /**
     * Performs quick stop (turn on brake).
     */
    public void quickStop() {
        ControllerJsonCommands.sendQuickStop();
    }

    /**
     * Cancels quick stop (turn off brake).
     */
    public void cancelQuickStop() {
        ControllerJsonCommands.sendCancelQuickStop();
    }

    /**
     * Gets resume job information.
     */
    public void getResumeWorkInfo() {
        ControllerJsonCommands.sendResumeWorkInfo();
    }

    /**
     * The editFileInfo API is used to edit or delete map files.
     * The data is compressed and sent together with its original length.
     *
     * @param fileType File type (see {@link FileType}): PGM_EDIT, YAML_EDIT,
     *                JSON_EDIT, JSON_DELETE
     * @param mapName The name of map
     * @param mapData The element data of map
     */
    public void editFileInfo(FileType fileType, String mapName, byte[] mapData) {
        // mapData must be non-null, because it is compressed and its uncompressed length is also
        // sent. For JSON_DELETE the compressed data is not put in the frame.
        byte[] bytes = AgvMessages.editFileMessage(fileType, mapName, ZlibUtil.compress(mapData), mapData.length);
        sendMessage(bytes);
    }

    /**
     * Sets robot connection listener.
     *
     * @param listener Listener for robot connection status and messages
     */
    public void setRobotListener(RobotListener listener) {
        RobotConnection.getInstance().setListener(listener);
    }

    /**
     * Sends ROS communication request data to the robot.
     * This method accepts a JSON string containing ROS communication parameters
     * and sends it as a message frame.
     *
     * @param json The JSON string containing ROS communication request data
     */
    public void sendRosCommunicationRequestData(String json) {
        // String.getBytes() with no charset uses the platform default, so the bytes for non-ASCII
        // JSON follow the device setting.
        byte[] messageBytes = json.getBytes();
        byte[] frame = ControllerJsonCommands.wrapFrame(messageBytes);
        sendMessage(frame);
    }
}
