package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Part of the stand-in park back end (stubs/server): channels and their gates, free car types,
 * pass exceptions and alarms, channel pictures, entry and exit registration and allowed passes
 * (ParkAppService, ParkCommonService). Channels, free types, exceptions and alarms come from the
 * seed; a channel keeps its gate status (1 rising after an open, 2 lowering after a close) and its
 * picture version; handled exceptions are removed and passes recorded under "passes".
 */
public class ParkApi {

    public static void register(final StubServer s) {
        final State state = s.state;

        api(s, "getParkChannelList", new Route() {
            @Override
            public Object handle(Req req) throws Exception {
                if (state.userByToken(req.query("token")) == null) {
                    return UserApi.unknownToken();
                }
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> ch : state.list("channels")) {
                    if (same(ch.get("park"), req.query("parkId")) && same(ch.get("type"), req.query("channnelType"))) {
                        Map<String, Object> item = new LinkedHashMap<>(ch);
                        item.put("pictureUrl", pictureUrl(s, ch));
                        list.add(item);
                    }
                }
                return StubServer.okList(list);
            }
        });

        api(s, "getFreeCarTypeList", new Route() {
            @Override
            public Object handle(Req req) throws Exception {
                if (state.userByToken(req.query("token")) == null) {
                    return UserApi.unknownToken();
                }
                return StubServer.okList(ofPark(state, "freeTypes", req.query("parkId"), null));
            }
        });

        // 开闸次数按车场和用户累计
        api(s, "appOperateDataPoint", new Route() {
            @Override
            public Object handle(Req req) throws Exception {
                if (state.userByToken(req.query("token")) == null) {
                    return UserApi.unknownToken();
                }
                Map<String, Object> counts = state.map("openGateCounts");
                String key = req.query("parkId") + "_" + req.query("userId");
                Object old = counts.get(key);
                long total = (old == null ? 0 : ((Number) old).longValue()) + Long.parseLong(req.query("openGateCount"));
                counts.put(key, total);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("openGateCount", total);
                return StubServer.ok(data);
            }
        });

        api(s, "openParkStrobe", gate(state, 1));
        api(s, "closeGate", gate(state, 2));

        api(s, "getDeviceStatus", new Route() {
            @Override
            public Object handle(Req req) throws Exception {
                Map<String, Object> ch = channel(state, req.body().get("parkId"), req.body().get("channelId"));
                if (ch == null) {
                    return StubServer.fail("500", "通道不存在");
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("deviceStatus", ch.containsKey("deviceStatus") ? ch.get("deviceStatus") : 0);
                return StubServer.ok(data);
            }
        });

        api(s, "getExceptionList", new Route() {
            @Override
            public Object handle(Req req) throws Exception {
                return StubServer.ok(messages(state, "exceptions", "tips", req.body().get("parkId")));
            }
        });

        api(s, "getAlarmList", new Route() {
            @Override
            public Object handle(Req req) throws Exception {
                return StubServer.ok(messages(state, "alarms", "content", req.body().get("parkId")));
            }
        });

        api(s, "getChannelExceptionList", new Route() {
            @Override
            public Object handle(Req req) throws Exception {
                List<Map<String, Object>> list = ofPark(state, "exceptions", req.body().get("parkId"),
                        req.body().get("channelId"));
                for (Map<String, Object> item : list) {
                    item.put("carPicture", pictureUrl(s, String.valueOf(item.get("pictureName"))));
                }
                return StubServer.ok(list);
            }
        });

        // 二次识别：相机重新抓拍，通道图片更新
        api(s, "twoRecognitionPlate", new Route() {
            @Override
            public Object handle(Req req) throws Exception {
                Map<String, Object> ch = channel(state, req.body().get("parkId"), req.body().get("channelId"));
                if (ch != null) {
                    nextPicture(ch);
                    state.list("recognitions").add(new LinkedHashMap<>(req.body()));
                }
                return code(ch != null);
            }
        });

        api(s, "getChannelCurrentPicture", new Route() {
            @Override
            public Object handle(Req req) throws Exception {
                Map<String, Object> ch = channel(state, req.query("parkId"), req.query("channelId"));
                if (ch == null) {
                    return StubServer.fail("500", "通道不存在");
                }
                nextPicture(ch);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("pictureUrl", pictureUrl(s, ch));
                return StubServer.ok(data);
            }
        });

        api(s, "uploadEntranceMsg", pass(state, "channelId", "plate"));
        api(s, "uploadOutMsg", pass(state, "outChannelNo", "outPlateCn"));
        api(s, "allowPass", pass(state, "channelId", "confirmPlateNum"));

        // 图片：按名字画一张小图，名字不同颜色和竖条位置不同
        s.route("/pictures", new Route() {
            @Override
            public Object handle(Req req) throws Exception {
                String name = String.valueOf(req.query("name"));
                int seed = name.hashCode();
                BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
                int bar = Math.abs(seed % 140);
                for (int x = 0; x < 160; x++) {
                    for (int y = 0; y < 90; y++) {
                        img.setRGB(x, y, x >= bar && x < bar + 20 ? 0xFFFFFF : seed & 0xFFFFFF);
                    }
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                return out.toByteArray();
            }
        });
    }

    /** An endpoint under /api/, run while holding the state. */
    private static void api(final StubServer s, String name, final Route r) {
        s.route("/api/" + name, new Route() {
            @Override
            public Object handle(Req req) throws Exception {
                synchronized (s.state) {
                    return r.handle(req);
                }
            }
        });
    }

    private static boolean same(Object a, Object b) {
        return a != null && b != null && String.valueOf(a).equals(String.valueOf(b));
    }

    private static Map<String, Object> channel(State state, Object parkId, Object channelNo) {
        for (Map<String, Object> ch : state.list("channels")) {
            if (same(ch.get("park"), parkId) && same(ch.get("channelNo"), channelNo)) {
                return ch;
            }
        }
        return null;
    }

    /** Copies of the items of list key in the park (and on the channel, when one is given). */
    private static List<Map<String, Object>> ofPark(State state, String key, Object parkId, Object channelId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> item : state.list(key)) {
            if (same(item.get("park"), parkId) && (channelId == null || same(item.get("channelId"), channelId))) {
                list.add(new LinkedHashMap<>(item));
            }
        }
        return list;
    }

    /** Exceptions or alarms of the park as the message tab shows them. */
    private static List<Object> messages(State state, String key, String contentKey, Object parkId) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> item : ofPark(state, key, parkId, null)) {
            Map<String, Object> ch = channel(state, parkId, item.get("channelId"));
            Map<String, Object> msg = new LinkedHashMap<>();
            msg.put("channelName", ch == null ? item.get("channelId") : ch.get("channelName"));
            msg.put("plateNum", item.get("plateNum"));
            msg.put("content", item.get(contentKey));
            msg.put("time", item.get("time"));
            list.add(msg);
        }
        return list;
    }

    private static Map<String, Object> code(boolean success) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("returnCode", success ? "1" : "0");
        return StubServer.ok(data);
    }

    /** Open (1) or close (2) a gate: an unknown or offline channel answers returnCode "0". */
    private static Route gate(final State state, final int status) {
        return new Route() {
            @Override
            public Object handle(Req req) throws Exception {
                Map<String, Object> ch = channel(state, req.body().get("parkId"), req.body().get("channelId"));
                boolean online = ch != null && !Boolean.TRUE.equals(ch.get("offline"));
                if (online) {
                    ch.put("deviceStatus", status);
                }
                return code(online);
            }
        };
    }

    /** Registers a pass on a channel: its first exception is handled (removed), the pass recorded. */
    private static Route pass(final State state, final String channelKey, final String plateKey) {
        return new Route() {
            @Override
            public Object handle(Req req) throws Exception {
                Map<String, Object> body = req.body();
                Map<String, Object> ch = channel(state, body.get("parkId"), body.get(channelKey));
                if (ch == null) {
                    return code(false);
                }
                Iterator<Map<String, Object>> it = state.list("exceptions").iterator();
                while (it.hasNext()) {
                    Map<String, Object> item = it.next();
                    if (same(item.get("park"), body.get("parkId")) && same(item.get("channelId"), body.get(channelKey))) {
                        it.remove();
                        break;
                    }
                }
                Map<String, Object> pass = new LinkedHashMap<>(body);
                pass.put("type", ch.get("type"));
                pass.put("plate", body.get(plateKey));
                state.list("passes").add(pass);
                return code(true);
            }
        };
    }

    private static void nextPicture(Map<String, Object> ch) {
        Object version = ch.get("pictureVersion");
        ch.put("pictureVersion", (version == null ? 0 : ((Number) version).intValue()) + 1);
    }

    private static String pictureUrl(StubServer s, Map<String, Object> ch) {
        Object version = ch.get("pictureVersion");
        return pictureUrl(s, "channel" + ch.get("channelNo") + "_" + (version == null ? 0 : version) + ".png");
    }

    private static String pictureUrl(StubServer s, String name) {
        return "http://127.0.0.1:" + s.port() + "/pictures?name=" + name;
    }
}
