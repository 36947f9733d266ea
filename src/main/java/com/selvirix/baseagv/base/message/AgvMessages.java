/*
 * Turns app-level actions into byte frames ready to send to the robot. Most methods pick a request
 * or command type and pass it to the MessageFactory builders, which wrap it in a protobuf Message
 * and frame it; each such call takes the next shared sequence number. Two methods do more work:
 * velocityCommand fills a Cmdvel from a direction and a magnitude, and editFileMessage lays out
 * its own binary payload and frames it directly with PacketFramer. Every protobuf-based method
 * takes the session id from its caller.
 */
package com.selvirix.baseagv.base.message;

import com.selvirix.baseagv.codec.PacketFramer;
import com.selvirix.baseagv.impl.Direction;
import com.selvirix.baseagv.impl.FileType;
import com.selvirix.baseagv.proto.Robot;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages sent to AGV by app.
 */
public class AgvMessages extends MessageFactory {

    public static byte[] mapPreviewRequest(long sessionId, Robot.FileInfo fileInfo) {
        return buildFileInfoRequest(sessionId, Robot.Request.RequestType.REQUEST_MAP_PREVIEW, fileInfo);
    }

    public static byte[] velocityCommand(long sessionId, Direction direction, float value) {
        // All six components start at zero so that only one axis carries the value. For example,
        // DOWN with 0.5 yields linearX -0.5 and 0 everywhere else. A direction without a case here
        // is sent as an all-zero velocity.
        Robot.Cmdvel.Builder builder = Robot.Cmdvel.newBuilder()
                .setLinearX(0)
                .setLinearY(0)
                .setLinearZ(0)
                .setAngularX(0)
                .setAngularY(0)
                .setAngularZ(0);
        switch (direction) {
            case UP:
                builder.setLinearX(value);
                break;
            case DOWN:
                builder.setLinearX(-value);
                break;
            case LEFT:
                builder.setLinearY(value);
                break;
            case RIGHT:
                builder.setLinearY(-value);
                break;
            case YAW_LEFT:
                builder.setAngularZ(value);
                break;
            case YAW_RIGHT:
                builder.setAngularZ(-value);
                break;
        }
        return buildVelocityCommand(sessionId, Robot.CommandType.CMD_SET_CMDVEL, builder.build());

    }

    public static byte[] laserConfigRequest(long sessionId) {

        return buildRequest(sessionId, Robot.Request.RequestType.REQUEST_LASER_CONFIG_AND_DATA);
    }

    public static byte[] mapConfigRequest(long sessionId) {
        return buildRequest(sessionId, Robot.Request.RequestType.REQUEST_MAP_CONFIG_AND_DATA);
    }

    public static byte[] frequentQueryRequest(long sessionId) {
        List<Robot.FrequentQueryType> queryTypes = new ArrayList<>();
        queryTypes.add(Robot.FrequentQueryType.QUERY_ROBOT_POSE);
        queryTypes.add(Robot.FrequentQueryType.QUERY_LOCALIZATION_STATE);
        // The two query types go into the repeated query field in this order.
        // buildRequestWithQueries reads the list only for this request type.
        return buildRequestWithQueries(sessionId, Robot.Request.RequestType.REQUEST_FREQUENT_QUERY_INFO, queryTypes);
    }

    public static byte[] startMappingCommand(long sessionId) {
        return buildCommand(sessionId, Robot.CommandType.CMD_START_GMAPPING);
    }

    public static byte[] mapListRequest(long sessionId) {
        return buildRequest(sessionId, Robot.Request.RequestType.REQUEST_MAP_LIST);
    }

    public static byte[] loadMapCommand(long sessionId, Robot.FileInfo fileInfo) {
        return buildFileCommand(sessionId, Robot.CommandType.CMD_LOAD_MAP, fileInfo);
    }

    public static byte[] deleteMapCommand(long sessionId, Robot.FileInfo fileInfo) {
        return buildFileCommand(sessionId, Robot.CommandType.CMD_DELETE_MAP, fileInfo);

    }

    /**
     * Builds a big-endian, length-prefixed payload: a 4-byte name length and the name bytes in the
     * platform default charset. For the edit types it then adds a 4-byte data length, the data and
     * a 4-byte originalSize. For example, name "m" with 3 data bytes gives 4+1+4+3+4 = 16 bytes.
     * editFileInfo passes zlib-compressed data here, with the uncompressed length as originalSize.
     */
    public static byte[] editFileMessage(FileType fileType, String mapName, byte[] mapData, int originalSize) {
        int protocolType = 0;
        switch (fileType) {
            case PGM_EDIT:
                protocolType = 0xFB;
                break;
            case YAML_EDIT:
                protocolType = 0xFA;
                break;
            // JSON_EDIT and JSON_DELETE use the same frame type and differ only in payload layout.
            case JSON_EDIT:
                protocolType = 0xFC;
                break;
            case JSON_DELETE:
                protocolType = 0xFC;
                byte[] nameBytesDelete = mapName.getBytes();
                int nameLengthDelete = nameBytesDelete.length;
                byte[] payloadDelete = new byte[4 + nameLengthDelete + 4]; // file name length (4 bytes) + file name content + 4 zeros

                // The name length is written most significant byte first, so a 10-byte name gives
                // 00 00 00 0A.
                payloadDelete[0] = (byte) (nameLengthDelete >> 24 & 0xFF);
                payloadDelete[1] = (byte) (nameLengthDelete >> 16 & 0xFF);
                payloadDelete[2] = (byte) (nameLengthDelete >> 8 & 0xFF);
                payloadDelete[3] = (byte) (nameLengthDelete & 0xFF);

                System.arraycopy(nameBytesDelete, 0, payloadDelete, 4, nameLengthDelete);

                // Append 4 zeros
                payloadDelete[4 + nameLengthDelete] = 0;
                payloadDelete[4 + nameLengthDelete + 1] = 0;
                payloadDelete[4 + nameLengthDelete + 2] = 0;
                payloadDelete[4 + nameLengthDelete + 3] = 0;

                // The delete frame returns here and never reaches the shared layout below, so
                // mapData and originalSize are ignored for JSON_DELETE.
                return PacketFramer.buildFrame(payloadDelete, protocolType);

            default:
                // Any other file type yields an empty array instead of a frame.
                return new byte[0];
        }

        byte[] nameBytes = mapName.getBytes();
        int nameLength = nameBytes.length;

        // Sized for three 4-byte fields plus the name and the data. When called from editFileInfo,
        // mapData.length counts the compressed bytes.
        byte[] payload = new byte[4 + nameLength + 4 + mapData.length + 4];

        payload[0] = (byte) (nameLength >> 24 & 0xFF);
        payload[1] = (byte) (nameLength >> 16 & 0xFF);
        payload[2] = (byte) (nameLength >> 8 & 0xFF);
        payload[3] = (byte) (nameLength & 0xFF);

        System.arraycopy(nameBytes, 0, payload, 4, nameLength);

        // dataSize is the length actually copied, which differs from the originalSize appended
        // after the data.
        int dataSize = mapData.length;
        payload[4 + nameLength] = (byte) (dataSize >> 24 & 0xFF);
        payload[4 + nameLength + 1] = (byte) (dataSize >> 16 & 0xFF);
        payload[4 + nameLength + 2] = (byte) (dataSize >> 8 & 0xFF);
        payload[4 + nameLength + 3] = (byte) (dataSize & 0xFF);
        System.arraycopy(mapData, 0, payload, 4 + nameLength + 4, mapData.length);

        // Append original size (4 bytes)
        payload[4 + nameLength + 4 + mapData.length] = (byte) (originalSize >> 24 & 0xFF);
        payload[4 + nameLength + 4 + mapData.length + 1] = (byte) (originalSize >> 16 & 0xFF);
        payload[4 + nameLength + 4 + mapData.length + 2] = (byte) (originalSize >> 8 & 0xFF);
        payload[4 + nameLength + 4 + mapData.length + 3] = (byte) (originalSize & 0xFF);

        return PacketFramer.buildFrame(payload, protocolType);
    }

}
