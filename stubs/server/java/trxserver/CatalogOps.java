/*
 * Part of the backend stand-in (see StubServer): classes and their images, coaches and places.
 */
package trxserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static trxserver.StubServer.fail;
import static trxserver.StubServer.newRow;
import static trxserver.StubServer.obj;
import static trxserver.StubServer.ok;
import static trxserver.StubServer.orEmpty;
import static trxserver.StubServer.rows;
import static trxserver.StubServer.str;

final class CatalogOps {

    private CatalogOps() {
    }

    static void register(final StubServer server) {
        server.operations.put("classList", request -> rows("classList", columns(server, "classes",
                "classID", "className", "classDetails", "classIMG", "classStatus"), ""));
        server.operations.put("coach_list", request -> rows("coachList", columns(server, "coaches",
                "coachID", "coachName", "coachDetails", "coachStatus"), ""));
        server.operations.put("placeList", request -> rows("placeList", columns(server, "places",
                "placeID", "placeName", "placeLatitude", "placeLongitude", "placeStatus"), ""));
        server.operations.put("load_images", request -> {
            JsonObject reply = ok("");
            JsonArray images = new JsonArray();
            for (String name : server.imageNames()) {
                images.add(name);
            }
            reply.add("imageList", images);
            return reply;
        });
        server.operations.put("insert_class", request -> save(server, "classes", obj(request, "classList"), false,
                "class", "className", "classDetails", "classIMG", "classStatus"));
        server.operations.put("update_class", request -> save(server, "classes", obj(request, "classList"), true,
                "class", "className", "classDetails", "classIMG", "classStatus"));
        server.operations.put("insert_coach", request -> save(server, "coaches", obj(request, "coachList"), false,
                "coach", "coachName", "coachDetails", "coachStatus"));
        server.operations.put("update_coach", request -> save(server, "coaches", obj(request, "coachList"), true,
                "coach", "coachName", "coachDetails", "coachStatus"));
        server.operations.put("insert_place", request -> save(server, "places", obj(request, "placeList"), false,
                "place", "placeName", "placeLatitude", "placeLongitude", "placeStatus"));
        server.operations.put("update_place", request -> save(server, "places", obj(request, "placeList"), true,
                "place", "placeName", "placeLatitude", "placeLongitude", "placeStatus"));
    }

    /**
     * Adds a row of the table, or updates the one whose key the item names, with the given fields
     * as sent; the first field is the name, which is required.
     */
    static JsonObject save(StubServer server, String table, JsonObject item, boolean update, String what,
                           String... fields) {
        if (str(item, fields[0]) == null) {
            return fail("The " + what + " needs a name");
        }
        Map<String, String> row = newRow();
        if (update) {
            row = server.table(table).get(str(item, Table.KEYS.get(table)));
            if (row == null) {
                return fail("No such " + what);
            }
        }
        for (String field : fields) {
            if (item.has(field)) {
                row.put(field, orEmpty(str(item, field)));
            }
        }
        if (!update) {
            server.table(table).insert(row);
        }
        return ok(update ? "The " + what + " was saved" : "The " + what + " was added");
    }

    /** Every row of the table, with the given columns in that order. */
    static List<String[]> columns(StubServer server, String table, String... names) {
        List<String[]> rows = new ArrayList<>();
        for (Map<String, String> row : server.table(table).rows()) {
            String[] cells = new String[names.length];
            for (int i = 0; i < names.length; i++) {
                cells[i] = orEmpty(row.get(names[i]));
            }
            rows.add(cells);
        }
        return rows;
    }
}
