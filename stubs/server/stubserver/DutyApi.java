package stubserver;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the stand-in park back end (stubs/server): the guard's duty status and location
 * (ParkAppService.setDutyStatus, updateDutyLocation) and the push user of the long connection
 * (ParkCommonService.getPushInfo), whose connection PushHub holds. Seed key "duty":
 * {"rosters": {"<parkId>": ["<user id>", ...]}}: a guard asking to go on duty (dutyStatus other
 * than 0) gets "1" only on the roster of the park asked for, else "0"; dutyStatus 0 sets "0".
 * Kept under "duty": "status" (user id to status), "locations" (user id to the last location),
 * "push" (user id to the push token and private key, made once, then valid across restarts).
 */
public class DutyApi {

    public static void register(final StubServer s) {
        final State state = s.state;
        final PushHub hub = PushHub.shared();
        // push users handed out before (seeded, or earlier in this run) may log in again
        synchronized (state) {
            for (Map.Entry<String, Object> e : sub(state, "push").entrySet()) {
                Map<?, ?> push = (Map<?, ?>) e.getValue();
                hub.register(e.getKey(), (String) push.get("token"), (String) push.get("privateKey"));
            }
        }
        s.onStop(new Runnable() {
            @Override
            public void run() {
                hub.stop();
            }
        });

        s.route("/api/setDutyStatus", new Route() {
            @Override
            public Object handle(Req req) throws Exception {
                synchronized (state) {
                    Map<String, Object> user = state.userByToken(req.query("token"));
                    if (user == null) {
                        return UserApi.unknownToken();
                    }
                    String userId = String.valueOf(user.get("id"));
                    Object roster = sub(state, "rosters").get(req.query("parkId"));
                    boolean onDuty = !"0".equals(req.query("dutyStatus"))
                            && roster instanceof List && ((List<?>) roster).contains(userId);
                    sub(state, "status").put(userId, onDuty ? "1" : "0");
                    return StubServer.ok(dutyStatus(state, userId));
                }
            }
        });

        s.route("/api/updateUserLocationInfo", new Route() {
            @Override
            public Object handle(Req req) throws Exception {
                synchronized (state) {
                    Map<String, Object> user = state.userByToken(req.query("token"));
                    if (user == null) {
                        return UserApi.unknownToken();
                    }
                    String userId = String.valueOf(user.get("id"));
                    Map<String, Object> location = new LinkedHashMap<>();
                    for (String key : new String[]{"parkId", "unitId", "longitude", "latitude", "userName"}) {
                        location.put(key, req.query(key));
                    }
                    sub(state, "locations").put(userId, location);
                    return StubServer.ok(dutyStatus(state, userId));
                }
            }
        });

        s.route("/api/getParkPushUser", new Route() {
            @Override
            @SuppressWarnings("unchecked")
            public Object handle(Req req) throws Exception {
                synchronized (state) {
                    Map<String, Object> user = state.find("users", "id", req.body().get("uid"));
                    if (user == null) {
                        return StubServer.fail("400", "没有该用户");
                    }
                    String userId = String.valueOf(user.get("id"));
                    Map<String, Object> push = (Map<String, Object>) sub(state, "push").get(userId);
                    if (push == null) {
                        push = new LinkedHashMap<>();
                        push.put("token", UUID.randomUUID().toString().replace("-", ""));
                        push.put("privateKey", UUID.randomUUID().toString().replace("-", ""));
                        sub(state, "push").put(userId, push);
                    }
                    hub.register(userId, (String) push.get("token"), (String) push.get("privateKey"));
                    Map<String, Object> data = new LinkedHashMap<>();
                    data.put("pushUrl", "127.0.0.1");
                    data.put("port", hub.port());
                    data.put("uname", userId);
                    data.put("token", push.get("token"));
                    data.put("privateKey", push.get("privateKey"));
                    return StubServer.ok(data);
                }
            }
        });
    }

    private static Map<String, Object> dutyStatus(State state, String userId) {
        Map<String, Object> data = new LinkedHashMap<>();
        Object status = sub(state, "status").get(userId);
        data.put("dutyStatus", status == null ? "0" : status);
        return data;
    }

    /** The map under "duty" of that name (created empty). */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> sub(State state, String name) {
        Map<String, Object> duty = state.map("duty");
        Object value = duty.get(name);
        if (!(value instanceof Map)) {
            value = new LinkedHashMap<String, Object>();
            duty.put(name, value);
        }
        return (Map<String, Object>) value;
    }
}
