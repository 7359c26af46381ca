/*
 * Stand-in for the park back end's push long-connection server (TCP on loopback, port 18081).
 * One JSON object per line:
 *   login   {"cmd":"login","deviceid","token","sign"}, sign = lowercase hex MD5 of
 *           deviceid + token + privateKey, for credentials DutyApi handed out; answered
 *           {"cmd":"login","code":"200"} (kept) or "403" (closed);
 *   push    {"cmd":"push","msgId","action":"<PushModel JSON>"} to logged-in devices;
 *   reports {"cmd":"read"|"execute","msgId","time"} from a logged-in device, recorded.
 */
package stubserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PushHub {
    private static PushHub sShared;

    private final ServerSocket mServer;
    private final Map<String, String[]> mCredentials = new HashMap<>();
    private final Map<String, Writer> mClients = new HashMap<>();
    private final List<Map<String, Object>> mReports = new ArrayList<>();
    private int mNextMsgId = 1;

    /** The hub of this process, started on first use (again after stop()). */
    public static synchronized PushHub shared() {
        if (sShared == null) {
            try {
                sShared = new PushHub(18081);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return sShared;
    }

    private PushHub(int port) throws IOException {
        mServer = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread("push-hub") {
            @Override
            public void run() {
                while (!mServer.isClosed()) {
                    try {
                        final Socket socket = mServer.accept();
                        Thread t = new Thread("push-conn") {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        };
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        };
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return mServer.getLocalPort();
    }

    /** Credentials a device may log in with. */
    public synchronized void register(String deviceid, String token, String privateKey) {
        mCredentials.put(deviceid, new String[]{token, privateKey});
    }

    /** Pushes the action (PushModel JSON) to one logged-in device or to all ("*"); returns how many got it. */
    public synchronized int send(String to, String action) {
        int count = 0;
        for (Map.Entry<String, Writer> e : new ArrayList<>(mClients.entrySet())) {
            if ("*".equals(to) || e.getKey().equals(to)) {
                Map<String, Object> push = new LinkedHashMap<>();
                push.put("cmd", "push");
                push.put("msgId", String.valueOf(mNextMsgId++));
                push.put("action", action);
                if (write(e.getValue(), push)) {
                    count++;
                } else {
                    mClients.remove(e.getKey());
                }
            }
        }
        return count;
    }

    /** The read and execute reports received so far: deviceid, cmd, msgId, time. */
    public synchronized List<Map<String, Object>> reports() {
        return new ArrayList<>(mReports);
    }

    /** Stops listening and drops the logged-in devices, as a server going down does. */
    public void stop() {
        synchronized (PushHub.class) {
            if (sShared == this) {
                sShared = null;
            }
        }
        try {
            mServer.close();
            synchronized (this) {
                for (Writer out : mClients.values()) {
                    out.close();
                }
            }
        } catch (IOException e) {
            // closed
        }
    }

    private void serve(Socket socket) {
        String deviceid = null;
        Writer out = null;
        try {
            out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                Map<String, Object> m = (Map<String, Object>) Json.parse(line);
                String cmd = String.valueOf(m.get("cmd"));
                Map<String, Object> reply = new LinkedHashMap<>();
                reply.put("cmd", cmd);
                if ("login".equals(cmd)) {
                    String id = String.valueOf(m.get("deviceid"));
                    boolean ok = checkLogin(id, String.valueOf(m.get("token")), String.valueOf(m.get("sign")));
                    reply.put("code", ok ? "200" : "403");
                    write(out, reply);
                    if (!ok) {
                        break;
                    }
                    synchronized (this) {
                        if (mServer.isClosed()) {
                            break; // stopped meanwhile
                        }
                        mClients.put(id, out);
                    }
                    deviceid = id;
                } else if ("read".equals(cmd) || "execute".equals(cmd)) {
                    if (deviceid != null) {
                        Map<String, Object> report = new LinkedHashMap<>();
                        report.put("deviceid", deviceid);
                        report.put("cmd", cmd);
                        report.put("msgId", m.get("msgId"));
                        report.put("time", m.get("time"));
                        synchronized (this) {
                            mReports.add(report);
                        }
                    }
                }
            }
        } catch (Exception e) {
            if (!mServer.isClosed()) { // stop() closes the connections: no fault
                System.err.println("push-hub: " + e);
            }
        } finally {
            synchronized (this) {
                if (deviceid != null && mClients.get(deviceid) == out) {
                    mClients.remove(deviceid);
                }
            }
            try {
                socket.close();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private synchronized boolean checkLogin(String deviceid, String token, String sign) throws Exception {
        String[] credentials = mCredentials.get(deviceid);
        return credentials != null && credentials[0].equals(token)
                && UserApi.md5(deviceid + token + credentials[1]).equals(sign);
    }

    private static boolean write(Writer out, Map<String, Object> json) {
        try {
            synchronized (out) {
                out.write(Json.write(json) + "\n");
                out.flush();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
