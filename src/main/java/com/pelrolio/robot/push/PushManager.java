/*
 * Keeps one TCP connection to the duty server described by ServerConfig and exchanges one JSON
 * object per line over it. Connecting, closing and writing all run in order on the single-thread
 * executor mSender, so a send queued after connect() goes out after the login line. A separate
 * reader thread per socket parses incoming lines and hands each push to the registered listeners
 * on that thread. mSocket is the shared state: it is set once the TCP connect succeeds and cleared
 * by close(), and write() and isConnected() check it, so messages sent while disconnected are
 * silently dropped.
 */
package com.pelrolio.robot.push;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 值班长连接：TCP 上每行一个 JSON 对象。
 * 登录 {"cmd":"login","deviceid","token","sign"}，sign = md5(deviceid + token + privateKey) 的小写十六进制；
 * 推送 {"cmd":"push","msgId","action"}；回执 {"cmd":"read"|"execute","msgId","time"}（毫秒）。
 * 连接和发送在后台线程，推送在读线程交给监听者。
 */
public class PushManager {
    private static final String TAG = "PushManager";
    /**
     * Created by the first getInstance call; later calls return it and ignore the config they
     * pass.
     */
    private static PushManager sInstance;

    private final ServerConfig mConfig;
    /**
     * Copy-on-write, so the reader thread can iterate while other threads register or unregister;
     * a dispatch in progress keeps iterating its snapshot.
     */
    private final List<BaseEventListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Runs connect, close and write tasks one at a time in submission order.
     */
    private final ExecutorService mSender = Executors.newSingleThreadExecutor();
    /**
     * Volatile so the reader thread and isConnected callers see a newly set socket, or the null
     * left by close().
     */
    private volatile Socket mSocket;
    /**
     * Used only inside mSender tasks; it is replaced on each successful connect.
     */
    private Writer mWriter;

    private PushManager(ServerConfig config) {
        mConfig = config;
    }

    /**
     * Synchronized so two threads cannot create two instances; only the creating call queues a
     * connect.
     */
    public static synchronized PushManager getInstance(Context context, ServerConfig config) {
        if (sInstance == null) {
            sInstance = new PushManager(config);
            sInstance.connect();
        }
        return sInstance;
    }

    public boolean isConnected() {
        // Read once into a local so that a concurrent close() setting mSocket to null cannot slip
        // in between the checks.
        Socket socket = mSocket;
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    /**
     * 在发送线程上建立连接并登录，然后起读线程
     */
    public void connect() {
        mSender.execute(new Runnable() {
            @Override
            public void run() {
                // Tasks run serially, so this check stops a repeated connect() from opening a
                // second socket.
                if (isConnected()) {
                    return;
                }
                try {
                    final Socket socket = new Socket();
                    // Waits at most 10 seconds; a timeout or refusal goes to the catch below.
                    socket.connect(new InetSocketAddress(mConfig.getHostName(), mConfig.getPort()), 10000);
                    // The writer is assigned before mSocket is published, so any write that sees a
                    // connected socket also finds its writer.
                    mWriter = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
                    mSocket = socket;
                    // The reader gets this local socket so that it can later tell whether it is
                    // still the current one.
                    new Thread("push-reader") {
                        @Override
                        public void run() {
                            readLoop(socket);
                        }
                    }.start();
                    // Written directly because this already runs on mSender, so login precedes
                    // every send queued later.
                    write(loginJson());
                } catch (Exception e) {
                    Log.e(TAG, "connect failed: " + e);
                    // The error is only logged; another attempt needs connect() or reConnect().
                    close();
                }
            }
        });
    }

    public void reConnect() {
        // Close and connect are both queued on mSender, so the old socket is gone before the
        // connect task checks isConnected, and a new socket is opened.
        mSender.execute(new Runnable() {
            @Override
            public void run() {
                close();
            }
        });
        connect();
    }

    public void login() {
        // Queues a further login line; it is dropped if nothing is connected when it runs.
        send(loginJson());
    }

    public void registerListener(BaseEventListener listener) {
        mListeners.add(listener);
    }

    public void unRegisterListener(BaseEventListener listener) {
        mListeners.remove(listener);
    }

    public void reportToRead(PushData data) {
        // Precondition: the read time must be set; it is sent as epoch milliseconds.
        report("read", data.getMsgId(), data.getReadTime().getTime());
    }

    public void reportToExecute(PushData data) {
        report("execute", data.getMsgId(), data.getExecuteTime().getTime());
    }

    /**
     * Builds {"cmd","msgId","time"} and queues it through send().
     */
    private void report(String cmd, String msgId, long time) {
        try {
            send(new JSONObject().put("cmd", cmd).put("msgId", msgId).put("time", time));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private JSONObject loginJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", "login").put("deviceid", mConfig.getDeviceid()).put("token", mConfig.getToken())
                    .put("sign", sign(mConfig.getDeviceid() + mConfig.getToken() + mConfig.getPrivateKey()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Example: a 16-byte digest becomes a non-negative BigInteger, and %032x prints it as 32
     * lowercase hex digits, padding with zeros so that a digest starting with a zero byte keeps
     * its leading "00".
     */
    static String sign(String text) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            // MD5 and UTF-8 must be present on every Java platform, so this exception is not
            // expected in practice.
            throw new RuntimeException(e);
        }
    }

    /**
     * Queuing keeps network I/O off the caller's thread, including the UI thread.
     */
    private void send(final JSONObject json) {
        mSender.execute(new Runnable() {
            @Override
            public void run() {
                write(json);
            }
        });
    }

    private void write(JSONObject json) {
        // Drops the message silently when there is no connection.
        if (!isConnected()) {
            return;
        }
        try {
            mWriter.write(json.toString() + "\n");
            mWriter.flush();
        } catch (IOException e) {
            Log.e(TAG, "send failed: " + e);
            // Closing the socket also ends the reader's blocking read.
            close();
        }
    }

    private void readLoop(Socket socket) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            String line;
            // A null line means the peer closed the stream.
            while ((line = reader.readLine()) != null) {
                try {
                    JSONObject json = new JSONObject(line);
                    String cmd = json.optString("cmd");
                    // A login reply with no code field yields "" from optString, which also counts
                    // as refused; replies with other cmd values are ignored.
                    if ("login".equals(cmd) && !"200".equals(json.optString("code"))) {
                        Log.e(TAG, "login refused: " + line);
                        break;
                    }
                    if ("push".equals(cmd)) {
                        // Missing fields become empty strings.
                        PushData data = new PushData(json.optString("msgId"), json.optString("action"));
                        // Listeners run on this reader thread, and an exception from one is caught
                        // below, which skips the remaining listeners for that message.
                        for (BaseEventListener listener : mListeners) {
                            listener.onMessageReceived(data);
                        }
                    }
                } catch (Exception e) {
                    // 单条消息出错不断开连接
                    Log.e(TAG, "bad message " + line + ": " + e);
                }
            }
        } catch (IOException e) {
            // Also reached when close() shuts this socket from another thread.
            Log.e(TAG, "read failed: " + e);
        }
        // After reConnect an old reader sees a different mSocket here, so it does not close the
        // new connection.
        if (socket == mSocket) {
            close();
        }
    }

    private void close() {
        // mSocket is cleared before the socket is closed, so isConnected reports false at once.
        Socket socket = mSocket;
        mSocket = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
