// Stand-in for the preschool backend server: serves each JUDGEMETHOD the app's screens call from the
// seed data, keeping its writes in memory. It never throws: an unknown method, a bad session or a
// failure is an error reply, because the app's ServerDao retries exceptions forever.
package standin;

import com.lorvaren.xuanr_preschooledu_leader.server.UserLogAPI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Backend implements UserLogAPI {

    /** One server method: the request map in, the reply map out. */
    public interface Method {
        Map<String, Object> call(Map<String, Object> in);
    }

    private final Map<String, Method> methods = new HashMap<String, Method>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    /** Pictures sent to the server (head pictures), served under /pic/ beside the seed's own. */
    final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
    final Map<String, Object> data;
    /** http://127.0.0.1:port, put before the seed's "/pic/..." paths in every reply. */
    String baseUrl = "";

    public Backend(Map<String, Object> data) {
        this.data = data;
        methods.put("LEADER_LOGIN", this::login);
        HomeTabs.register(this);
        Circles.register(this);
        CentreDynamic.register(this);
        ClassManagement.register(this);
        TeacherPlans.register(this);
        HomeInteraction.register(this);
    }

    void register(String judgeMethod, Method method) {
        methods.put(judgeMethod, method);
    }

    @Override
    public synchronized Map<String, Object> invokeService(Map<String, Object> in) {
        String name = (String) in.get("JUDGEMETHOD");
        Method method = methods.get(name);
        if (method == null) {
            return error("0002", "未知的请求：" + name);
        }
        if (!"LEADER_LOGIN".equals(name) && !sessionValid(in)) {
            return error("0002", "登录已失效，请重新登录");
        }
        try {
            return absolute(method.call(in));
        } catch (RuntimeException e) {
            return error("0002", "服务器错误：" + e);
        }
    }

    private boolean sessionValid(Map<String, Object> in) {
        String session = sessions.get(in.get("USERID"));
        return session != null && session.equals(in.get("SESSION"));
    }

    private Map<String, Object> login(Map<String, Object> in) {
        Map<String, Object> leader = find("leaders", "userid", in.get("USERID"));
        if (leader == null || !leader.get("password").equals(in.get("PASSWORD"))) {
            return error("0001", "用户名或密码错误");
        }
        Map<String, Object> unit = find("units", "id", leader.get("unit_id"));
        String session = UUID.randomUUID().toString();
        sessions.put((String) leader.get("userid"), session);
        Map<String, Object> reply = ok("登录成功");
        reply.put("SESSION", session);
        reply.put("name", leader.get("name"));
        reply.put("picture", leader.get("picture"));
        reply.put("unit_type", unit.get("type"));
        reply.put("unit_id", unit.get("id"));
        reply.put("unit_name", unit.get("name"));
        reply.put("role", leader.get("role"));
        reply.put("nick_name", leader.get("nick_name"));
        reply.put("signup_name", leader.get("signup_name"));
        return reply;
    }

    @SuppressWarnings("unchecked")
    private <T> T absolute(T value) {
        if (value instanceof String) {
            // a picture address, alone or as a body's picture row "1:/pic/..."
            return (T) ((String) value).replaceFirst("^(1:)?/pic/", "$1" + baseUrl + "/pic/");
        }
        if (value instanceof Map) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                entry.setValue(absolute(entry.getValue()));
            }
        } else if (value instanceof List) {
            List<Object> list = (List<Object>) value;
            for (int i = 0; i < list.size(); i++) {
                list.set(i, absolute(list.get(i)));
            }
        }
        return value;
    }

    /** A picture sent to the server, or one of the seed's (stubs/server/data/pic). */
    synchronized byte[] picture(String name) {
        if (pictures.containsKey(name)) {
            return pictures.get(name);
        }
        try (java.io.InputStream in = Backend.class.getResourceAsStream("/pic/" + name)) {
            if (in == null) {
                return null;
            }
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (java.io.IOException e) {
            return null;
        }
    }

    // ---- helpers for the method classes ----

    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> table(String name) {
        return (List<Map<String, Object>>) data.get(name);
    }

    Map<String, Object> find(String table, String key, Object value) {
        for (Map<String, Object> row : table(table)) {
            if (row.get(key) != null && row.get(key).equals(value)) {
                return row;
            }
        }
        return null;
    }

    List<Map<String, Object>> where(String table, String key, Object value) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : table(table)) {
            if (row.get(key) != null && row.get(key).equals(value)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The rows of page GETTIMES (0-based unless first is 1), size rows a page; past the end, none. */
    static <T> ArrayList<T> page(List<T> rows, Object getTimes, int first, int size) {
        int from = (Integer.parseInt((String) getTimes) - first) * size;
        ArrayList<T> page = new ArrayList<T>();
        for (int i = Math.max(from, 0); i < rows.size() && i < from + size; i++) {
            page.add(rows.get(i));
        }
        return page;
    }

    Map<String, Object> leader(Map<String, Object> in) {
        return find("leaders", "userid", in.get("USERID"));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A copy of a seed value for a reply: lists and maps are copied, so later writes leave it be. */
    @SuppressWarnings("unchecked")
    static Object copy(Object value) {
        if (value instanceof List) {
            ArrayList<Object> list = new ArrayList<Object>();
            for (Object item : (List<Object>) value) {
                list.add(copy(item));
            }
            return list;
        }
        if (value instanceof Map) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                map.put(entry.getKey(), copy(entry.getValue()));
            }
            return map;
        }
        return value;
    }

    static Map<String, Object> ok(String description) {
        Map<String, Object> reply = new HashMap<String, Object>();
        reply.put("ERRORCODE", "0000");
        reply.put("ERRORDESTRIPTION", description);
        return reply;
    }

    static Map<String, Object> error(String code, String description) {
        Map<String, Object> reply = new HashMap<String, Object>();
        reply.put("ERRORCODE", code);
        reply.put("ERRORDESTRIPTION", description);
        return reply;
    }

    /** A reply row: a HashMap of the named keys of a seed row. */
    static HashMap<String, Object> pick(Map<String, Object> row, String... keys) {
        HashMap<String, Object> out = new HashMap<String, Object>();
        for (String key : keys) {
            out.put(key, copy(row.get(key)));
        }
        return out;
    }

    /** A reply row as a list of the named values of a seed row, in order. */
    static ArrayList<Object> values(Map<String, Object> row, String... keys) {
        ArrayList<Object> out = new ArrayList<Object>();
        for (String key : keys) {
            out.add(copy(row.get(key)));
        }
        return out;
    }
}
