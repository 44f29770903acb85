package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The mock exam tab: mock/conditions, mock/albums (filtered), mock/areas, mock/records, mock/album,
 * and a record's details page (files/h5/exam_details.html?id=RECORD).
 */
public class MockRoutes implements Routes {

    private static final String[] FILTERS = {"grade", "type"};

    @Override
    public void register(StubServer server) {
        server.get("mock/conditions", call -> server.state().get("mock_conditions"));
        server.get("mock/albums", call -> albums(server, call));
        server.get("mock/areas", call -> {
            JsonObject current = new JsonObject();
            JsonArray area = new JsonArray();
            if (call.user.has("mockArea")) {
                area.add(call.user.get("mockArea"));
            }
            current.add("area", area);
            JsonObject dictionary = new JsonObject();
            dictionary.add("area", server.list("mock_areas"));
            JsonObject result = new JsonObject();
            result.add("curCondition", current);
            result.add("dicCondition", dictionary);
            return result;
        });
        server.get("mock/records", call -> {
            JsonArray records = new JsonArray();
            for (JsonElement element : server.list("mock_records")) {
                JsonObject record = element.getAsJsonObject();
                if (record.get("userId").getAsString().equals(call.user.get("id").getAsString())) {
                    JsonObject item = new JsonObject();
                    for (String field : new String[]{"id", "title", "score", "date"}) {
                        item.add(field, record.get(field));
                    }
                    records.add(item);
                }
            }
            return records;
        });
        server.get("mock/album", call -> {
            JsonObject album = server.find("mock_albums", call.require("id"));
            if (album == null) {
                throw new StubServer.Fail(1005, "专辑不存在");
            }
            JsonObject result = new JsonObject();
            result.add("name", album.get("name"));
            result.add("papers", album.get("papers"));
            return result;
        });
        server.page("h5/exam_details.html", call -> {
            JsonObject record = server.find("mock_records", String.valueOf(call.param("id")));
            String body = record == null ? "<p>没有找到这条考试记录。</p>"
                    : "<h3>" + record.get("title").getAsString() + "</h3><p>得分：" + record.get("score").getAsString()
                    + "分</p><p>考试时间：" + record.get("date").getAsString() + "</p>";
            return "<!DOCTYPE html>\n<html lang=\"zh\">\n<head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                    + "content=\"width=device-width\"><title>考试详情</title></head>\n<body>\n" + body + "\n</body>\n</html>\n";
        });
    }

    /**
     * The albums of the area ("0" or none: all; national albums show everywhere), grade and type
     * ("0": all) and status (1: not done by the student, 2: done). The area asked for becomes the
     * student's current one.
     */
    private static JsonObject albums(StubServer server, StubServer.Call call) {
        String area = call.param("area");
        if (area != null) {
            call.user.addProperty("mockArea", area);
        }
        String status = call.param("status");
        JsonArray list = new JsonArray();
        for (JsonElement element : server.list("mock_albums")) {
            JsonObject album = element.getAsJsonObject();
            String albumArea = album.get("area").getAsString();
            boolean match = area == null || "0".equals(area) || "0".equals(albumArea) || area.equals(albumArea);
            for (String filter : FILTERS) {
                String value = call.param(filter);
                match &= value == null || "0".equals(value) || value.equals(album.get(filter).getAsString());
            }
            if ("1".equals(status) || "2".equals(status)) {
                match &= done(server, call.user, album) == "2".equals(status);
            }
            if (match) {
                JsonObject item = new JsonObject();
                item.add("id", album.get("id"));
                item.add("name", album.get("name"));
                item.add("vip", album.get("vip"));
                item.addProperty("count", album.getAsJsonArray("papers").size());
                list.add(item);
            }
        }
        JsonObject result = new JsonObject();
        result.add("freeAlbums", list);
        return result;
    }

    private static boolean done(StubServer server, JsonObject user, JsonObject album) {
        for (JsonElement element : server.list("mock_records")) {
            JsonObject record = element.getAsJsonObject();
            if (record.get("userId").getAsString().equals(user.get("id").getAsString())
                    && record.get("albumId").getAsString().equals(album.get("id").getAsString())) {
                return true;
            }
        }
        return false;
    }
}
