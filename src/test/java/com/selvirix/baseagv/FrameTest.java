/*
 * Checks the frame format directly, without a socket. PacketFramer builds frames, the header and
 * body slices are fed to the singleton MessageDispatcher with a Recorder's listener, and the
 * callbacks that come out are compared by name and argument.
 */
package com.selvirix.baseagv;

import com.selvirix.baseagv.codec.Md5Hex;
import com.selvirix.baseagv.codec.PacketFramer;
import com.selvirix.baseagv.codec.PayloadCipher;
import com.selvirix.baseagv.net.MessageDispatcher;
import com.selvirix.baseagv.proto.Robot;
import org.junit.jupiter.api.Test;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The frame rules every job rests on: header, lengths, the encrypted flag, the cipher, routing. */
class FrameTest {

    @Test
    void headerHoldsTypeLengthsDigestAndPlainPayload() {
        byte[] payload = "{\"cmd_type\":1006}".getBytes(StandardCharsets.UTF_8);
        // Type 5 goes out plain: 17 payload bytes give a 60-byte frame, the 43-byte header plus
        // the payload.
        byte[] frame = PacketFramer.buildFrame(payload, 5);
        assertEquals(0xEE, frame[0] & 0xFF);
        assertEquals(0xAA, frame[1] & 0xFF);
        assertEquals(5, frame[2]);
        // ByteBuffer reads big-endian, so both length fields are big-endian ints: the total frame
        // length at offset 3 and the payload length at offset 7.
        assertEquals(43 + payload.length, ByteBuffer.wrap(frame, 3, 4).getInt());
        assertEquals(payload.length, ByteBuffer.wrap(frame, 7, 4).getInt());
        // Bytes 11 to 42 hold the payload's MD5 as 32 hex characters.
        assertArrayEquals(Md5Hex.md5Hex(payload), Arrays.copyOfRange(frame, 11, 43));
        assertArrayEquals(payload, Arrays.copyOfRange(frame, 43, frame.length));
    }

    @Test
    void type2IsEncryptedAndFlaggedWithItsPlainLength() {
        byte[] payload = "thirteen byte".getBytes(StandardCharsets.UTF_8);
        // 13 bytes are padded to 16 before encryption, so the total is 59, and the length field
        // keeps 13 with its top bit set, 0x8000000D.
        byte[] frame = PacketFramer.buildFrame(payload, 2);
        byte[] body = Arrays.copyOfRange(frame, 43, frame.length);
        assertEquals(16, body.length);
        assertEquals(43 + 16, ByteBuffer.wrap(frame, 3, 4).getInt());
        assertEquals(0x80000000 | payload.length, ByteBuffer.wrap(frame, 7, 4).getInt());
        // The body's first 13 bytes differ from the plain text, so it was really encrypted.
        assertFalse(Arrays.equals(payload, Arrays.copyOf(body, payload.length)));
        assertArrayEquals(payload, PayloadCipher.decrypt("CHANGEME", body, payload.length));
    }

    @Test
    void cipherRoundTripsOnAndOffBlockLengths() {
        // Lengths 0, 1, 7, 8, 9, 16 and 301 pad to 0, 8, 8, 8, 16, 16 and 304, and decrypt must
        // cut each one back exactly.
        for (int length : new int[]{0, 1, 7, 8, 9, 16, 301}) {
            byte[] plain = new byte[length];
            Arrays.fill(plain, (byte) 0x5A);
            byte[] secret = PayloadCipher.encrypt("CHANGEME", plain);
            assertEquals((length + 7) / 8 * 8, secret.length);
            assertArrayEquals(plain, PayloadCipher.decrypt("CHANGEME", secret, length), "length " + length);
        }
    }

    @Test
    void dispatcherRoutesByTypeAfterDecryption() {
        Recorder recorder = new Recorder();
        Robot.Message response = Robot.Message.newBuilder().setType(Robot.MessageType.MSG_RESPONSE)
                .setResponse(Robot.Response.newBuilder()
                        .setResponseType(Robot.Response.ResponseType.RESPONSE_MAP_LIST)
                        .setResult(Robot.Result.newBuilder().setResultState(Robot.Result.ResultState.RESPONSE_OK))
                        .setMapList(Robot.MapList.newBuilder().addList(Robot.FileInfo.newBuilder().setName("home"))))
                .build();
        // A type-2 frame is decrypted before routing, and one map-list response yields two
        // callbacks: responseResult, then responseMapList with the list itself.
        dispatch(PacketFramer.buildMessageFrame(response, 2), recorder);
        // One payload byte per type; the expected names show where each type goes, from 0 to
        // upDateLaserData through 253 to upDateIOTMap.
        for (int type : new int[]{0, 1, 7, 250, 251, 252, 253}) {
            dispatch(PacketFramer.buildFrame(new byte[]{(byte) type}, type), recorder);
        }
        // A snapshot, so the asserts read a fixed list rather than the live queue.
        List<Object[]> events = new ArrayList<>(recorder.events);
        assertEquals(List.of("responseResult", "responseMapList", "upDateLaserData", "upDateMapData",
                "revControllerData", "notifyYAMLOperation", "notifyPGMOperation", "notifyJSONOperation",
                "upDateIOTMap"), events.stream().map(e -> e[0]).toList());
        assertEquals(response.getResponse().getMapList().getListList(), events.get(1)[1]);
        // The raw payload reaches the listener untouched.
        assertArrayEquals(new byte[]{(byte) 253}, (byte[]) events.get(8)[1]);
    }

    private static void dispatch(byte[] frame, Recorder recorder) {
        // The dispatcher takes the body first and the 43-byte header second.
        MessageDispatcher.getInstance().dispatch(Arrays.copyOfRange(frame, 43, frame.length),
                Arrays.copyOf(frame, 43), recorder.listener);
    }
}
