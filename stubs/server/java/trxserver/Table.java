/*
 * Part of the backend stand-in (see StubServer): one in-memory table of rows of text columns,
 * keyed by a numbered id column.
 */
package trxserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Table {

    /** The key column of each table. */
    static final Map<String, String> KEYS = new HashMap<>();

    static {
        KEYS.put("users", "unique_id");
        KEYS.put("memberships", "subID");
        KEYS.put("userMemberships", "id");
        KEYS.put("classes", "classID");
        KEYS.put("coaches", "coachID");
        KEYS.put("places", "placeID");
        KEYS.put("events", "eventID");
        KEYS.put("enrollments", "enrollID");
        KEYS.put("groups", "groupID");
        KEYS.put("groupUsers", "id");
        KEYS.put("messages", "messageID");
        KEYS.put("gymEntries", "id");
    }

    private final String key;
    private final Map<String, Map<String, String>> rows = new LinkedHashMap<>();
    private int lastId;

    Table(String key) {
        this.key = key == null ? "id" : key;
    }

    /** Adds the row, giving it the next id unless it brings its own, and returns the id. */
    public synchronized String insert(Map<String, String> row) {
        String id = row.get(key);
        if (id == null) {
            id = String.valueOf(++lastId);
            row.put(key, id);
        } else {
            lastId = Math.max(lastId, Integer.parseInt(id));
        }
        rows.put(id, row);
        return id;
    }

    public synchronized Map<String, String> get(String id) {
        return id == null ? null : rows.get(id);
    }

    public synchronized Map<String, String> remove(String id) {
        return rows.remove(id);
    }

    public synchronized List<Map<String, String>> rows() {
        return new ArrayList<>(rows.values());
    }

    /** The rows whose column holds the value. */
    public synchronized List<Map<String, String>> where(String column, String value) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> row : rows.values()) {
            if (value != null && value.equals(row.get(column))) {
                found.add(row);
            }
        }
        return found;
    }

    /** The first row whose column holds the value, or null. */
    public Map<String, String> first(String column, String value) {
        List<Map<String, String>> found = where(column, value);
        return found.isEmpty() ? null : found.get(0);
    }
}
