// Stand-in for the preschool backend server: reads the seed data file into plain maps, lists and
// strings, the only types the app's replies carry.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Seed {

    @SuppressWarnings("unchecked")
    public static Map<String, Object> load() {
        try (Reader reader = new InputStreamReader(Seed.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            return (Map<String, Object>) plain(JsonParser.parseReader(reader));
        } catch (Exception e) {
            throw new IllegalStateException("seed.json cannot be read", e);
        }
    }

    private static Object plain(JsonElement element) {
        if (element.isJsonObject()) {
            Map<String, Object> map = new HashMap<String, Object>();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), plain(entry.getValue()));
            }
            return map;
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<Object>();
            for (JsonElement item : element.getAsJsonArray()) {
                list.add(plain(item));
            }
            return list;
        }
        return element.isJsonNull() ? null : element.getAsString();
    }
}
