// Stand-in robot: a device stand-in for the wheeled robot (AGV) that these machines lack, so that
// the SDK's jobs run on loopback. It is not the robot's software, only a plain peer of the protocol.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.TextFormat;
import com.selvirix.baseagv.codec.PacketFramer;
import com.selvirix.baseagv.codec.PayloadCipher;
import com.selvirix.baseagv.codec.ZlibUtil;
import com.selvirix.baseagv.proto.Robot;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Listens on 127.0.0.1 at its port (the main link) and at 6969 (the second link, where it
 * streams its laser once a second). Reads frames as PacketFramer writes them and answers with
 * frames PacketFramer builds. Holds maps, files, a pose and a session; one app at a time.
 */
public class StandInRobot {
    public static final int SECOND_PORT = 6969;
    private static final String KEY = "CHANGEME";
    private static final int RAYS = 36;

    private final String user;
    private final String password;
    private final ServerSocket mainServer;
    private final ServerSocket secondServer;
    private final Set<Socket> links = ConcurrentHashMap.newKeySet();
    private final Thread mainAcceptor;
    private final Thread secondAcceptor;
    private final Map<String, Robot.OccupancyGrid> maps = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private String loaded = "home";
    private long session;
    private boolean mapping;
    private Robot.RosPose pose;
    private int localization;
    private Socket app;
    /** The last velocity commanded. */
    public volatile Robot.Cmdvel cmdvel = Robot.Cmdvel.getDefaultInstance();

    /** Args: port user password, e.g. 5979 admin secret. */
    public static void main(String[] args) throws IOException {
        new StandInRobot(Integer.parseInt(args[0]), args[1], args[2]);
    }

    public StandInRobot(int port, String user, String password) throws IOException {
        this.user = user;
        this.password = password;
        maps.put(loaded, room(40, 30));
        pose = pose(2.0, 1.5, 0);
        mainServer = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        secondServer = new ServerSocket(SECOND_PORT, 50, InetAddress.getLoopbackAddress());
        mainAcceptor = accept(mainServer, true);
        secondAcceptor = accept(secondServer, false);
        print("listening on 127.0.0.1:" + port + " and 127.0.0.1:" + SECOND_PORT + ", map '" + loaded + "' loaded");
    }

    /** True while an app holds the main link. */
    public synchronized boolean busy() {
        return app != null;
    }

    /** Returns once both ports are free again. */
    public void close() throws IOException, InterruptedException {
        mainServer.close();
        secondServer.close();
        for (Socket s : links) {
            s.close();
        }
        mainAcceptor.join();
        secondAcceptor.join();
    }

    private Thread accept(ServerSocket server, boolean main) {
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    links.add(s);
                    Thread t = new Thread(() -> serve(s, main));
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "accept-" + server.getLocalPort());
        acceptor.start();
        return acceptor;
    }

    private void serve(Socket s, boolean main) {
        try (s) {
            if (main) {
                serveApp(s);
            } else {
                print("second link open: laser stream");
                while (true) {
                    send(s, 0, scan().toByteArray(), null);
                    Thread.sleep(1000);
                }
            }
        } catch (IOException | InterruptedException e) {
            print((main ? "main" : "second") + " link closed");
        } finally {
            links.remove(s);
        }
    }

    private void serveApp(Socket s) throws IOException {
        synchronized (this) {
            if (app != null) {
                send(s, 254, "refused: another app is connected".getBytes(StandardCharsets.UTF_8), "refused");
                return;
            }
            app = s;
        }
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                byte[] head = new byte[43];
                in.readFully(head);
                byte[] body = new byte[ByteBuffer.wrap(head, 3, 4).getInt() - 43];
                in.readFully(body);
                if ((head[7] & 0x80) != 0) {
                    body = PayloadCipher.decrypt(KEY, body, ByteBuffer.wrap(head, 7, 4).getInt() & 0x7FFFFFFF);
                }
                handle(s, head[2] & 0xFF, body);
            }
        } finally {
            synchronized (this) {
                app = null;
                session = 0;
            }
        }
    }

    private synchronized void handle(Socket s, int type, byte[] body) throws IOException {
        switch (type) {
            case 0xFF:
                print("<- type 255 heartbeat");
                send(s, 0xFF, new byte[0], "heartbeat");
                break;
            case 0x07:
                print("<- type 7 server info request");
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("name", "stand-in robot");
                info.put("maps", maps.keySet());
                info.put("loaded", loaded);
                info.put("session", session);
                send(s, 7, new Gson().toJson(info).getBytes(StandardCharsets.UTF_8), "server info");
                break;
            case 2:
                Robot.Message m = Robot.Message.parseFrom(body);
                print("<- type 2 " + TextFormat.printer().shortDebugString(m));
                if (m.getType() == Robot.MessageType.MSG_REQUEST) {
                    request(s, m);
                } else if (m.getType() == Robot.MessageType.MSG_COMMAND) {
                    command(s, m);
                }
                break;
            case 5:
                json(s, new String(body, StandardCharsets.UTF_8));
                break;
            case 0xFB:
            case 0xFA:
            case 0xFC:
                edit(s, type, ByteBuffer.wrap(body));
                break;
            default:
                print("<- type " + type + ", " + body.length + " bytes: not handled");
        }
    }

    /** Login is checked against its user and password; any other request needs the session it issued. */
    private void request(Socket s, Robot.Message m) throws IOException {
        Robot.Request r = m.getRequest();
        boolean ours = session != 0 && m.getSessionId() == session;
        Robot.Response.Builder b;
        switch (r.getRequestType()) {
            case REQUEST_LOGIN:
                boolean ok = user.equals(r.getLoginRequest().getUsername())
                        && password.equals(r.getLoginRequest().getPassword());
                b = response(Robot.Response.ResponseType.RESPONSE_LOGIN, ok);
                if (ok) {
                    session = ThreadLocalRandom.current().nextLong(1, Long.MAX_VALUE);
                    b.setLoginInfo(Robot.LoginInfo.newBuilder().setSessionId(session));
                }
                break;
            case REQUEST_FREQUENT_QUERY_INFO:
                b = response(Robot.Response.ResponseType.RESPONSE_FREQUENT_QUERY_INFO, ours);
                if (ours) {
                    b.setRobotPose(pose).setLocalizationState(Robot.LocalizationState.newBuilder().setState(localization));
                }
                break;
            case REQUEST_LASER_CONFIG_AND_DATA:
                b = response(Robot.Response.ResponseType.RESPONSE_LASER_CONFIG_AND_DATA, ours);
                if (ours) {
                    b.setLaserconfig(scan());
                }
                break;
            case REQUEST_MAP_CONFIG_AND_DATA:
                Robot.OccupancyGrid grid = maps.get(loaded);
                b = response(Robot.Response.ResponseType.RESPONSE_MAP_CONFIG_AND_DATA, ours && grid != null);
                if (ours && grid != null) {
                    b.setMapconfig(grid);
                }
                break;
            case REQUEST_MAP_LIST:
                b = response(Robot.Response.ResponseType.RESPONSE_MAP_LIST, ours);
                if (ours) {
                    maps.keySet().forEach(name -> b.getMapListBuilder().addList(Robot.FileInfo.newBuilder().setName(name)));
                }
                break;
            case REQUEST_MAP_PREVIEW:
                String name = r.getPreviewMap().getName();
                if (ours && maps.containsKey(name)) {
                    send(s, 1, maps.get(name).getData().toByteArray(), "map preview " + name);
                } else {
                    print("   not answered: " + (ours ? "no map " + name : "not its session"));
                }
                return;
            default:
                print("   not handled");
                return;
        }
        respond(s, m, b);
    }

    private void command(Socket s, Robot.Message m) throws IOException {
        if (session == 0 || m.getSessionId() != session) {
            print("   ignored: not its session");
            return;
        }
        Robot.Command c = m.getCommand();
        String name = c.getInfo().getName();
        switch (c.getCommand()) {
            case CMD_START_GMAPPING:
                mapping = true;
                print("   mapping started");
                break;
            case CMD_SAVE_MAP:
                if (!mapping) {
                    print("   not mapping: nothing saved");
                    break;
                }
                mapping = false;
                maps.put(name, room(40, 30));
                send(s, 253, name.getBytes(StandardCharsets.UTF_8), "map saved: " + name);
                break;
            case CMD_CANCEL_MAPPING:
                mapping = false;
                print("   mapping cancelled, nothing saved");
                break;
            case CMD_LOAD_MAP:
                if (maps.containsKey(name)) {
                    loaded = name;
                }
                print("   loaded map: " + loaded);
                break;
            case CMD_DELETE_MAP:
                print("   " + (maps.remove(name) != null ? "deleted map " : "no map ") + name);
                break;
            case CMD_SET_INIT_POSE:
                pose = c.getPose().getPose();
                localization = 1;
                print("   pose set, localized");
                break;
            case CMD_SET_CMDVEL:
                cmdvel = c.getCmdvel();
                print("   velocity " + TextFormat.printer().shortDebugString(cmdvel));
                break;
            default:
                print("   not handled");
        }
    }

    /** Acknowledges cmd_type and seq_cmd where the JSON has them, else echoes the request. */
    private void json(Socket s, String text) throws IOException {
        print("<- type 5 " + text);
        String answer = text;
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject() && e.getAsJsonObject().has("cmd_type") && e.getAsJsonObject().has("seq_cmd")) {
                JsonObject ack = new JsonObject();
                ack.add("cmd_type", e.getAsJsonObject().get("cmd_type"));
                ack.add("seq_cmd", e.getAsJsonObject().get("seq_cmd"));
                ack.addProperty("result", "ok");
                answer = ack.toString();
            }
        } catch (RuntimeException notJson) {
            // echoed as it came
        }
        send(s, 5, answer.getBytes(StandardCharsets.UTF_8), answer);
    }

    /** Name length, name, then data length, zlib data and plain length; a JSON delete ends after the name with 4 zeros. */
    private void edit(Socket s, int type, ByteBuffer in) throws IOException {
        byte[] nameBytes = new byte[in.getInt()];
        in.get(nameBytes);
        String name = new String(nameBytes, StandardCharsets.UTF_8);
        String kind = type == 0xFB ? "pgm" : type == 0xFA ? "yaml" : "json";
        print("<- type " + type + " " + kind + " " + name + ", " + in.remaining() + " bytes after the name");
        String done;
        if (type == 0xFC && in.remaining() == 4) {
            done = files.remove(name + ".json") != null ? "deleted" : "not found";
        } else {
            byte[] packed = new byte[in.getInt()];
            in.get(packed);
            byte[] data = ZlibUtil.decompress(packed);
            if (type == 0xFB && maps.containsKey(name)) {
                maps.put(name, maps.get(name).toBuilder().setData(ByteString.copyFrom(data)).build());
            } else {
                files.put(name + "." + kind, data);
            }
            done = "saved, " + data.length + " of " + in.getInt() + " bytes";
        }
        String answer = kind + " " + name + " " + done;
        send(s, type, answer.getBytes(StandardCharsets.UTF_8), answer);
        if (type == 0xFC && files.containsKey(name + ".json")) {
            send(s, 6, ZlibUtil.compress(files.get(name + ".json")), "json " + name + " packed");
        }
    }

    /** Ranges from its pose to the first occupied cell of the loaded map, all round. */
    private synchronized Robot.LaserScan scan() {
        Robot.OccupancyGrid g = maps.get(loaded);
        Robot.LaserScan.Builder b = Robot.LaserScan.newBuilder()
                .setAngleMin((float) -Math.PI)
                .setAngleMax((float) (Math.PI - 2 * Math.PI / RAYS))
                .setAngleIncrement((float) (2 * Math.PI / RAYS));
        Robot.Quaternion q = pose.getOrientation();
        double yaw = 2 * Math.atan2(q.getZ(), q.getW());
        for (int i = 0; g != null && i < RAYS; i++) {
            double a = yaw - Math.PI + i * 2 * Math.PI / RAYS;
            float range = 0;
            while (range < 10 && free(g, pose.getPosition().getX() + range * Math.cos(a),
                    pose.getPosition().getY() + range * Math.sin(a))) {
                range += g.getResolution();
            }
            b.addRanges(range);
        }
        return b.build();
    }

    private static boolean free(Robot.OccupancyGrid g, double x, double y) {
        int cx = (int) Math.floor(x / g.getResolution());
        int cy = (int) Math.floor(y / g.getResolution());
        return cx >= 0 && cy >= 0 && cx < g.getWidth() && cy < g.getHeight()
                && g.getData().byteAt(cy * g.getWidth() + cx) == 0;
    }

    /** A room of width x height cells, 0.1 m each, walled (100) all round. */
    private static Robot.OccupancyGrid room(int width, int height) {
        byte[] cells = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                cells[y * width + x] = (byte) (x == 0 || y == 0 || x == width - 1 || y == height - 1 ? 100 : 0);
            }
        }
        return Robot.OccupancyGrid.newBuilder().setWidth(width).setHeight(height).setResolution(0.1f)
                .setData(ByteString.copyFrom(cells)).build();
    }

    private static Robot.RosPose pose(double x, double y, double yaw) {
        return Robot.RosPose.newBuilder()
                .setPosition(Robot.Point.newBuilder().setX(x).setY(y))
                .setOrientation(Robot.Quaternion.newBuilder().setZ(Math.sin(yaw / 2)).setW(Math.cos(yaw / 2)))
                .build();
    }

    private Robot.Response.Builder response(Robot.Response.ResponseType type, boolean ok) {
        return Robot.Response.newBuilder().setResponseType(type).setResult(Robot.Result.newBuilder()
                .setResultState(ok ? Robot.Result.ResultState.RESPONSE_OK : Robot.Result.ResultState.RESPONSE_FAILED));
    }

    private void respond(Socket s, Robot.Message request, Robot.Response.Builder response) throws IOException {
        Robot.Message m = Robot.Message.newBuilder().setType(Robot.MessageType.MSG_RESPONSE)
                .setSeq(request.getSeq()).setSessionId(session).setResponse(response).build();
        write(s, PacketFramer.buildMessageFrame(m, 2));
        print("-> type 2 " + response.getResponseType() + " " + response.getResult().getResultState());
    }

    private void send(Socket s, int type, byte[] payload, String what) throws IOException {
        write(s, PacketFramer.buildFrame(payload, type));
        if (what != null) {
            print("-> type " + type + " " + what);
        }
    }

    private static void write(Socket s, byte[] frame) throws IOException {
        OutputStream out = s.getOutputStream();
        synchronized (out) {
            out.write(frame);
        }
    }

    private static void print(String line) {
        System.out.println("[robot] " + line);
    }
}
