/*
 * Assembles protobuf Message envelopes and JSON command beans for the robot link. Each protobuf
 * builder sets the message type, the caller's session id and a sequence number. It then attaches a
 * type-specific payload chosen by a switch on the request or command type, and frames the result
 * with PacketFramer.buildMessageFrame using the same frame argument 2. JSON beans take their
 * sequence from the separate cmdSeq counter, so the two numbering streams advance independently.
 * Subclasses reach all of this through static calls, and the class holds no instance state.
 */
package com.selvirix.baseagv.base.message;

import com.selvirix.baseagv.codec.PacketFramer;
import com.selvirix.baseagv.controllerjson.TX2JsonBean;
import com.selvirix.baseagv.proto.Robot;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

abstract class MessageFactory {
    /**
     * Shared by the protobuf builders here. incrementAndGet makes the first message 1 and gives
     * concurrent callers distinct values. Nothing in this class resets it.
     */
    private static AtomicInteger msgSeq = new AtomicInteger(0);
    /**
     * Starts at 0 like msgSeq and numbers only the JSON beans from buildJsonBean.
     */
    private static AtomicInteger cmdSeq = new AtomicInteger();

    /**
     * Login always requests AA_NORMAL access, and the credentials go into the protobuf request as
     * given.
     */
    public static byte[] buildLoginMessage(long sessionId, String userName, String password) {
        Robot.LoginRequest p = Robot.LoginRequest.newBuilder().
                setUsername(userName).setPassword(password).
                setAccess(Robot.LoginRequest.AccessAuthority.AA_NORMAL).build();
        Robot.Request request = Robot.Request.newBuilder().
                setRequestType(Robot.Request.RequestType.REQUEST_LOGIN).
                setLoginRequest(p).build();
        Robot.Message msg = Robot.Message.newBuilder().
                setType(Robot.MessageType.MSG_REQUEST).
                setSeq(msgSeq.incrementAndGet()).
                setSessionId(sessionId).setRequest(request).build();
        return PacketFramer.buildMessageFrame(msg, 2);
    }

    protected static byte[] buildRequest(long sessionId, Robot.Request.RequestType requestType) {
        return buildRequestWithQueries(sessionId, requestType, null);
    }

    protected static byte[] buildRequestWithQueries(long sessionId, Robot.Request.RequestType requestType, List<Robot.FrequentQueryType> queryTypes) {
        // The sequence number is drawn here so that buildRequestWithQueriesSeq can also be called
        // with a number the caller chooses.
        return buildRequestWithQueriesSeq(sessionId, requestType, queryTypes, msgSeq.incrementAndGet());
    }

    /**
     * The msgSeq parameter shadows the static counter, so this method never advances it.
     */
    protected static byte[] buildRequestWithQueriesSeq(long sessionId, Robot.Request.RequestType requestType, List<Robot.FrequentQueryType> queryTypes, int msgSeq) {
        Robot.Request.Builder requestBuilder = Robot.Request.newBuilder().setRequestType(requestType);

        switch (requestType) {
            case REQUEST_FREQUENT_QUERY_INFO:
                // queryTypes is read only for REQUEST_FREQUENT_QUERY_INFO, and this loop needs it
                // to be non-null. buildRequest passes null, which is only read for other request
                // types.
                for (Robot.FrequentQueryType t : queryTypes) {
                    requestBuilder.addQueryType(t);
                }
                break;
        }
        Robot.Message msg = Robot.Message.newBuilder().
                setType(Robot.MessageType.MSG_REQUEST).
                setSeq(msgSeq).
                setSessionId(sessionId).
                setRequest(requestBuilder.build()).build();
        return PacketFramer.buildMessageFrame(msg, 2);
    }

    protected static byte[] buildFileInfoRequest(long sessionId, Robot.Request.RequestType requestType, Robot.FileInfo fileInfo) {
        Robot.Request.Builder requestBuilder = Robot.Request.newBuilder().setRequestType(requestType);

        // Only REQUEST_MAP_PREVIEW attaches fileInfo; any other request type is sent with just its
        // type.
        switch (requestType) {
            case REQUEST_MAP_PREVIEW:
                requestBuilder.setPreviewMap(fileInfo);
                break;
        }
        Robot.Message msg = Robot.Message.newBuilder().
                setType(Robot.MessageType.MSG_REQUEST).
                setSeq(msgSeq.incrementAndGet()).
                setSessionId(sessionId).
                setRequest(requestBuilder.build()).build();
        return PacketFramer.buildMessageFrame(msg, 2);
    }

    public static byte[] buildCommand(long sessionId, Robot.CommandType command) {
        // A null Cmdvel is fine here because buildVelocityCommand reads it only for
        // CMD_SET_CMDVEL.
        return buildVelocityCommand(sessionId, command, null);
    }

    protected static byte[] buildVelocityCommand(long sessionId, Robot.CommandType command, Robot.Cmdvel cmdvel) {
        Robot.Command.Builder commandBuilder = Robot.Command.newBuilder().setCommand(command);
        switch (command) {
            case CMD_SET_CMDVEL:
                commandBuilder.setCmdvel(cmdvel);
                break;
        }
        Robot.Message msg = Robot.Message.newBuilder().
                setType(Robot.MessageType.MSG_COMMAND).
                setSeq(msgSeq.incrementAndGet()).setSessionId(sessionId).
                setCommand(commandBuilder.build()).build();
        return PacketFramer.buildMessageFrame(msg, 2);
    }

    public static byte[] buildFileCommand(long sessionId, Robot.CommandType command, Robot.FileInfo fileInfo) {
        Robot.Command.Builder commandBuilder = Robot.Command.newBuilder().setCommand(command);
        // fileInfo is attached only for these five commands; any other command goes out with just
        // its type.
        switch (command) {
            case CMD_LOAD_MAP:
            case CMD_DELETE_MAP:
            case CMD_SAVE_MAP:
            case CMD_MODIFY_MAP_NAME:
            case CMD_CANCEL_MAPPING:
                commandBuilder.setInfo(fileInfo);
                break;
        }
        Robot.Message msg = Robot.Message.newBuilder().
                setType(Robot.MessageType.MSG_COMMAND).
                setSeq(msgSeq.incrementAndGet()).
                setSessionId(sessionId).
                setCommand(commandBuilder.build()).build();
        return PacketFramer.buildMessageFrame(msg, 2);
    }

    public static byte[] buildNavCommand(long sessionId, Robot.CommandType command, Robot.NavPose pose, List<Robot.NavPose> multiPose) {
        Robot.Command.Builder commandBuilder = Robot.Command.newBuilder().setCommand(command);
        // pose is read for the init-pose and single-goal commands, and multiPose only for the
        // multi-goal command, so setInitPos can pass null for the list.
        switch (command) {
            case CMD_SET_INIT_POSE:
            case CMD_SET_SINGLE_MOVEMENT_GOAL:
                commandBuilder.setPose(pose);
                break;
            case CMD_SET_NEW_MULTI_MOVEMENT_GOAL:
                for (Robot.NavPose p : multiPose) {
                    commandBuilder.addMultiPose(p);
                }
                break;
        }
        Robot.Message msg = Robot.Message.newBuilder().
                setType(Robot.MessageType.MSG_COMMAND).
                setSeq(msgSeq.incrementAndGet()).
                setSessionId(sessionId).
                setCommand(commandBuilder.build()).build();
        return PacketFramer.buildMessageFrame(msg, 2);
    }

    public static TX2JsonBean buildJsonBean(int command, Object data) {
        TX2JsonBean txBean = new TX2JsonBean<>();
        txBean.cmd_type = command;
        txBean.seq_cmd = cmdSeq.incrementAndGet();
        // Null data becomes an empty string so that Gson, which skips null fields by default,
        // still writes a data field.
        txBean.data = data == null ? "" : data;
        return txBean;
    }

}
