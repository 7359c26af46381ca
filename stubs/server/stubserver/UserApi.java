/*
 * Registers seven route handlers on the given server, and each one locks the shared state for its
 * whole body. Every route except login answers with the 403 reply when the token matches no user,
 * then reads or updates the seeded user, unit and park maps. Login compares the MD5 of the stored
 * password with the one sent, and creates a random token the first time a user logs in.
 * getIdentifyCode stores a six-digit code for each phone, which bindTelephone must match; the code
 * is then removed, so it works only once.
 */
package stubserver;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the stand-in park back end (stubs/server): login, identify codes and phone binding,
 * permissions, units of a city, the device token (UserService, MsgService) and the park of a unit
 * (ParkAppService.getCurrentParkInfo). Users, units and parks come from the seed.
 */
public class UserApi {

    private static final SecureRandom RANDOM = new SecureRandom();

    public static void register(final StubServer s) {
        final State state = s.state;

        s.route("/api/login", new Route() {
            @Override
            public Object handle(Req req) throws Exception {
                synchronized (state) {
                    Map<String, Object> user = state.find("users", "account", req.query("account"));
                    if (user == null || !md5(String.valueOf(user.get("password"))).equals(req.query("password"))) {
                        return StubServer.fail("500", "账号或密码错误");
                    }
                    if (user.get("token") == null) {
                        user.put("token", UUID.randomUUID().toString().replace("-", ""));
                    }
                    Map<String, Object> data = new LinkedHashMap<>();
                    for (String key : new String[]{"id", "userId", "token", "name", "account", "bindPhone"}) {
                        data.put(key, user.get(key));
                    }
                    Map<String, Object> unit = state.find("units", "id", user.get("unitId"));
                    if (unit != null) {
                        data.put("unitModel", unitModel(unit));
                    }
                    return StubServer.ok(data);
                }
            }
        });

        s.route("/api/getIdentifyCode", new Route() {
            @Override
            public Object handle(Req req) throws Exception {
                synchronized (state) {
                    if (state.userByToken(req.query("token")) == null) {
                        return unknownToken();
                    }
                    String phone = req.query("phone");
                    if (phone == null || !phone.matches("1\\d{10}")) {
                        return StubServer.fail("500", "手机号格式不正确");
                    }
                    String code = String.format("%06d", RANDOM.nextInt(1000000));
                    state.identifyCodes.put(phone, code);
                    // 短信服务的替身：验证码打印在服务器的输出中
                    System.out.println("stub server: identify code for " + phone + " is " + code);
                    return StubServer.ok(null);
                }
            }
        });

        s.route("/api/bindTelephone", new Route() {
            @Override
            public Object handle(Req req) throws Exception {
                synchronized (state) {
                    Map<String, Object> user = state.userByToken(req.query("token"));
                    if (user == null) {
                        return unknownToken();
                    }
                    String phone = req.query("phone");
                    String code = state.identifyCodes.get(phone);
                    if (code == null || !code.equals(req.query("code"))) {
                        return StubServer.fail("500", "验证码错误");
                    }
                    state.identifyCodes.remove(phone);
                    user.put("bindPhone", phone);
                    return StubServer.ok(null);
                }
            }
        });

        s.route("/api/getUserPermissionList", new Route() {
            @Override
            public Object handle(Req req) throws Exception {
                synchronized (state) {
                    Map<String, Object> user = state.userByToken(req.query("token"));
                    if (user == null) {
                        return unknownToken();
                    }
                    return StubServer.okList((List<?>) user.get("permissions"));
                }
            }
        });

        s.route("/api/getUnitListByCity", new Route() {
            @Override
            public Object handle(Req req) throws Exception {
                synchronized (state) {
                    if (state.userByToken(req.query("token")) == null) {
                        return unknownToken();
                    }
                    List<Object> units = new ArrayList<>();
                    for (Map<String, Object> unit : state.list("units")) {
                        if (String.valueOf(unit.get("cityCode")).equals(req.query("cityCode"))) {
                            units.add(unitModel(unit));
                        }
                    }
                    return StubServer.okList(units);
                }
            }
        });

        s.route("/api/registerDeviceToken", new Route() {
            @Override
            public Object handle(Req req) throws Exception {
                synchronized (state) {
                    Map<String, Object> user = state.userByToken(req.query("token"));
                    if (user == null) {
                        return unknownToken();
                    }
                    if (!String.valueOf(user.get("userId")).equals(req.query("userId"))) {
                        return StubServer.fail("500", "用户不匹配");
                    }
                    user.put("deviceToken", req.query("deviceToken"));
                    user.put("manufacturer", req.query("manufacturer"));
                    return StubServer.ok(null);
                }
            }
        });

        s.route("/api/getCurrentParkInfo", new Route() {
            @Override
            public Object handle(Req req) throws Exception {
                synchronized (state) {
                    if (state.userByToken(req.query("token")) == null) {
                        return unknownToken();
                    }
                    Map<String, Object> park = state.find("parks", "unitId", req.query("unitId"));
                    if (park == null) {
                        return StubServer.fail("500", "该小区没有车场");
                    }
                    Map<String, Object> data = new LinkedHashMap<>();
                    data.put("parkId", park.get("parkId"));
                    return StubServer.ok(data);
                }
            }
        });
    }

    /** The reply to a call whose token no user holds. */
    public static Map<String, Object> unknownToken() {
        return StubServer.fail("403", "账号已失效，请重新登录");
    }

    private static Map<String, Object> unitModel(Map<String, Object> unit) {
        Map<String, Object> model = new LinkedHashMap<>();
        model.put("id", unit.get("id"));
        model.put("name", unit.get("name"));
        return model;
    }

    /** Lowercase hex MD5 of the UTF-8 text, as the app sends passwords. */
    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
