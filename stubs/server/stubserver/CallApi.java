package stubserver;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in park back end (stubs/server): the intercom. Seed key "intercom":
 * "units" (unit id to its intercom config: sipServer, sipPort, sipType "0" TCP / other UDP,
 * ywServer, timeout in s), "requests" (pending channel call requests: parkId, channelId,
 * channelName, sentryBoxNo), "callers" (user id to the guard's last call state), "notices"
 * (robot state notices received). A channel's intercom raises a request with
 * GET /intercom/callRequest?parkId=&channelId=&channelName=&sentryBoxNo= which is pushed (typeC
 * 8010) to every guard on the push connection; a guard answering takes it off the pending list.
 */
public class CallApi {

    public static void register(final StubServer s) {
        final State state = s.state;

        s.route("/api/uploadCallerStatus", new Route() {
            @Override
            public Object handle(Req req) {
                Map<String, Object> body = req.body();
                if (state.find("users", "id", body.get("userId")) == null) {
                    return StubServer.fail("400", "没有该用户");
                }
                synchronized (state) {
                    sub(state, "callers").put(String.valueOf(body.get("userId")), body);
                }
                return StubServer.ok(null);
            }
        });

        s.route("/api/answerOneToMoreCalls", new Route() {
            @Override
            @SuppressWarnings("unchecked")
            public Object handle(Req req) {
                Map<String, Object> body = req.body();
                synchronized (state) {
                    for (Iterator<Object> it = list(state, "requests").iterator(); it.hasNext(); ) {
                        Map<String, Object> r = (Map<String, Object>) it.next();
                        if (same(r, body, "parkId") && same(r, body, "channelId")) {
                            it.remove();
                            sub(state, "callers").put(String.valueOf(body.get("userId")), body);
                            return StubServer.ok(r);
                        }
                    }
                }
                return StubServer.fail("500", "该通道没有待接听的呼叫");
            }
        });

        s.route("/api/noticeRobotState", new Route() {
            @Override
            public Object handle(Req req) {
                synchronized (state) {
                    list(state, "notices").add(req.body());
                }
                return StubServer.ok(null);
            }
        });

        // 对讲配置：标准回复，data 为该单元的配置
        s.route("/intercom/config", new Route() {
            @Override
            public Object handle(Req req) {
                synchronized (state) {
                    Object config = sub(state, "units").get(req.query("unitId"));
                    return config == null ? StubServer.fail("400", "该单元没有对讲配置") : StubServer.ok(config);
                }
            }
        });

        s.route("/intercom/callRequest", new Route() {
            @Override
            public Object handle(Req req) {
                Map<String, Object> r = new LinkedHashMap<>();
                for (String key : new String[]{"parkId", "channelId", "channelName", "sentryBoxNo"}) {
                    r.put(key, req.query(key));
                }
                synchronized (state) {
                    list(state, "requests").add(r);
                }
                Map<String, Object> action = new LinkedHashMap<>(r);
                action.put("typeC", "8010");
                action.put("content", r.get("channelName") + "请求通话");
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("pushed", PushHub.shared().send("*", Json.write(action)));
                return StubServer.ok(data);
            }
        });
    }

    private static boolean same(Map<String, Object> a, Map<String, Object> b, String key) {
        return String.valueOf(a.get(key)).equals(String.valueOf(b.get(key)));
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(State state, String name) {
        return (List<Object>) state.map("intercom").get(name);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> sub(State state, String name) {
        return (Map<String, Object>) state.map("intercom").get(name);
    }
}
