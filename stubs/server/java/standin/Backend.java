// Stand-in for the preschool backend server: serves each JUDGEMETHOD the app's screens call from the
// seed data, keeping its writes in memory. It never throws: an unknown method, a bad session or a
// failure is an error reply, because the app's ServerDao retries exceptions forever.
package standin;

import com.lorvaren.xuanr_preschooledu_leader.server.UserLogAPI;

import java.util.ArrayList;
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
    final Map<String, Object> data;

    public Backend(Map<String, Object> data) {
        this.data = data;
        methods.put("LEADER_LOGIN", this::login);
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
            return method.call(in);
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
        return reply;
    }

    // ---- helpers for the method classes ----

    @SuppressWarnings("unchecked")
    List<Map<String, Object>> table(String name) {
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
            out.put(key, row.get(key));
        }
        return out;
    }

    /** A reply row as a list of the named values of a seed row, in order. */
    static ArrayList<Object> values(Map<String, Object> row, String... keys) {
        ArrayList<Object> out = new ArrayList<Object>();
        for (String key : keys) {
            out.add(row.get(key));
        }
        return out;
    }
}
