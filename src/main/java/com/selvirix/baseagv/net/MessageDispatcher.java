/*
 * Routes each frame read by the robot sockets to a listener callback chosen by header byte 2,
 * after decrypting the body when bit 0x80 of header byte 7 is set. Type 2 bodies are parsed as
 * protobuf Robot.Message; every response is reported to the listener, and successful ones get a
 * type-specific callback, with a login storing the session id in NetworkConfig. Types 254 and 255
 * also act on RobotConnection: 254 disconnects and 255 feeds the pulse. A null listener only
 * suppresses callbacks, while the connection side effects still run. One shared instance serves
 * both RobotConnection and SocketClient.
 */
package com.selvirix.baseagv.net;

import com.selvirix.baseagv.codec.PayloadCipher;
import com.selvirix.baseagv.codec.ZlibUtil;
import com.selvirix.baseagv.config.NetworkConfig;
import com.selvirix.baseagv.impl.RobotListener;
import com.selvirix.baseagv.proto.Robot;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Dispatches received socket messages (decrypted when flagged) to
 * the appropriate {@link RobotListener} callbacks based on message type.
 * Singleton.
 */
public class MessageDispatcher {

    /**
     * Created eagerly at class load; the private constructor below keeps it the only instance.
     */
    private static MessageDispatcher instance = new MessageDispatcher();

    private MessageDispatcher() {}

    public static MessageDispatcher getInstance() {
        return instance;
    }

    /**
     * Main entry: routes by header[2], decrypts when encrypted bit is set.
     *
     * @param body the body bytes; decrypted if the header says so
     * @param head the header bytes
     * @param listener callback dispatcher; null safe
     */
    public void dispatch(byte[] body, byte[] head, RobotListener listener) {
        // Decryption comes before routing, so every case, heartbeat included, sees the plain body.
        body = decryptIfNeeded(body, head);

        // The mask turns the signed byte into 0..255; without it a byte of 0xFF would read as -1
        // and cases 250 to 255 could never match.
        switch (head[2] & 0xFF) {
            case 0: //激光数据
                if (listener != null) {
                    listener.upDateLaserData(body);
                }
                break;
            case 1: //地图数据
                if (listener != null) {
                    listener.upDateMapData(body);
                }
                break;
            case 2: //响应回复
                dispatchResponse(body, listener);
                break;
            case 5:
                if (listener != null) {
                    // Decoded with the platform default charset.
                    String msg = new String(body);
                    listener.ros_communication_response_Data(msg);
                }
                break;
            case 6://JSON文件数据（需解压）
                // Decompression runs even when no listener is set.
                byte[] result = ZlibUtil.decompress(body);
                if (listener != null) {
                    listener.upDateJsonFileData(result);
                }
                break;
            case 7://控制器数据
                if (listener != null) {
                    listener.revControllerData(body);
                }
                break;
            case 250:
                if (listener != null) {
                    listener.notifyYAMLOperation(body);
                }
                break;
            case 251:
                if (listener != null) {
                    listener.notifyPGMOperation(body);
                }
                break;
            case 252:
                if (listener != null) {
                    listener.notifyJSONOperation(body);
                }
                break;
            case 253://物联网地图数据更新
                if (listener != null) {
                    listener.upDateIOTMap(body);
                }
                break;
            case 254:
                // The disconnect is requested before the listener hears of the refusal.
                RobotConnection.getInstance().disconnect();
                if (listener != null) {
                    listener.refusedConnect(body);
                }
                break;
            case 255:
                // Feeding the pulse counts this reply as a received heartbeat; RobotConnection
                // ignores it when the pulse is disabled.
                RobotConnection.getInstance().feedPulse();
                if (listener != null) {
                    listener.upDateHeart(body);  //心跳回复
                }
                break;
            default:
                break;

        }
    }

    private byte[] decryptIfNeeded(byte[] body, byte[] head) {
        // With the flag bit clear, the body is returned unchanged.
        if ((head[7] & 0x80) != 0x80) {
            return body;
        }
        // Big-endian length before encryption from head[7..10] with the flag bit cleared, range
        // 0..0x7FFFFFFF. Example: 0x80 0x00 0x01 0x02 gives 0x102 = 258.
        int rawLength =
                ((head[7] & 0x7F) << 24) & 0xFF000000 |
                        ((head[8] & 0xFF) << 16) & 0xFF0000 |
                        ((head[9] & 0xFF) << 8) & 0xFF00 |
                        (head[10] & 0xFF);
        // The length before encryption is passed along with the body and key.
        return PayloadCipher.decrypt("CHANGEME", body, rawLength);
    }

    private void dispatchResponse(byte[] body, RobotListener listener) {
        try {
            // Only MSG_RESPONSE messages go on; other types are dropped, and a parse failure is
            // printed and dropped.
            if (Robot.Message.parseFrom(body).getType() == Robot.MessageType.MSG_RESPONSE) {
                handleResponse(body, listener);
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    private void handleResponse(byte[] body, RobotListener listener) {
        try {
            Robot.Message message = Robot.Message.parseFrom(body);
            Robot.Response.ResponseType type = message.getResponse().getResponseType();
            Robot.Result.ResultState state = message.getResponse().getResult().getResultState();

            // Every response is reported here, failures included, before the state check.
            if (listener != null) {
                listener.responseResult(type, message.getResponse().getResult());
            }

            // A result that is not RESPONSE_OK stops here, so the callbacks below and the session
            // id only follow success.
            if (state != Robot.Result.ResultState.RESPONSE_OK) {
                return;
            }

            switch (type) {
                case RESPONSE_LOGIN:
                    // The session id is stored even when no listener is set.
                    NetworkConfig.sessionId = message.getResponse().getLoginInfo().getSessionId();
                    if (listener != null) {
                        listener.responseLogin(message.getResponse().getLoginInfo());
                    }
                    break;
                case RESPONSE_MAP_CONFIG_AND_DATA:
                    if (listener != null) {
                        listener.responseMapConfig(message.getResponse().getMapconfig());
                    }
                    break;
                case RESPONSE_FREQUENT_QUERY_INFO:
                    if (listener != null) {
                        listener.responseRosStatus(
                                message.getResponse().getRobotPose(),
                                message.getResponse().getLocalizationState());
                    }
                    break;
                case RESPONSE_LASER_CONFIG_AND_DATA:
                    if (listener != null) {
                        listener.responseLaserConfig(message.getResponse().getLaserconfig());
                    }
                    break;
                case RESPONSE_MAP_LIST:
                    if (listener != null) {
                        listener.responseMapList(message.getResponse().getMapList().getListList());
                    }
                    break;
                // Other response types get only the responseResult callback above.
                default:
                    break;
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }
}
