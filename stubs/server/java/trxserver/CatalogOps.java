/*
 * Part of the backend stand-in (see StubServer): classes and their images, coaches and places.
 */
package trxserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static trxserver.StubServer.ok;
import static trxserver.StubServer.rows;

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
    }

    /** Every row of the table, with the given columns in that order. */
    static List<String[]> columns(StubServer server, String table, String... names) {
        List<String[]> rows = new ArrayList<>();
        for (Map<String, String> row : server.table(table).rows()) {
            String[] cells = new String[names.length];
            for (int i = 0; i < names.length; i++) {
                cells[i] = StubServer.orEmpty(row.get(names[i]));
            }
            rows.add(cells);
        }
        return rows;
    }
}
