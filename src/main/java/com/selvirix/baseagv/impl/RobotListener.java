/*
 * Defines the callbacks an implementer supplies for a robot connection. It reports socket connect,
 * disconnect and failure, and hands over raw header and body bytes along with per-topic byte
 * payloads such as laser, map and heartbeat data. Parsed Robot replies arrive through typed
 * methods for login, map, laser, file list and pose, and one method receives response data as a
 * string.
 */
package com.selvirix.baseagv.impl;

import com.selvirix.baseagv.proto.Robot;

import java.util.List;

public interface RobotListener {

    void onSocketConnectionSuccess();

    void onSocketDisconnection(Exception e);

    void onSocketConnectionFailed(Exception e);

    void readData(byte[] head,byte[] body);

    void upDateLaserData(byte[] data);

    void upDateMapData(byte[] data);

    void upDateJsonFileData(byte[] data);

    void upDateIOTMap(byte[] data);

    void refusedConnect(byte[] data);

    void upDateHeart(byte[] data);

    void revControllerData(byte[] data);

    void notifyPGMOperation(byte[] data);

    void notifyYAMLOperation(byte[] data);

    void notifyJSONOperation(byte[] data);

    void responseResult(Robot.Response.ResponseType type, Robot.Result result);

    void responseLogin(Robot.LoginInfo loginInfo);

    void responseMapConfig(Robot.OccupancyGrid grid);

    void responseLaserConfig(Robot.LaserScan scan);

    void responseMapList(List<Robot.FileInfo> fileInfos);

    void responseRosStatus(Robot.RosPose pose, Robot.LocalizationState state);

    void ros_communication_response_Data(String data);
}
