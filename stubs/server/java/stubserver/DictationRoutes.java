package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Dictation marking: task/dictation/mark (result_id, category) compares each saved answer of the
 * signed-in user with its word (astring; case and spaces around and between words ignored),
 * stores score 100 (right) or 0 (wrong) and "right" on the answer, and answers the marks
 * [{content_id, result, right}]. Unanswered words are left out. A deleted homework answers 3001.
 */
public class DictationRoutes implements Routes {

    @Override
    public void register(StubServer server) {
        server.post("task/dictation/mark", call -> mark(server, call));
    }

    private static Object mark(StubServer server, StubServer.Call call) {
        JsonObject homework = InteractiveRoutes.homework(server, call);
        String category = call.require("category");
        JsonArray words = null;
        for (JsonElement element : homework.getAsJsonArray("parts")) {
            JsonObject part = element.getAsJsonObject();
            if (part.get("category").getAsString().equals(category) && part.get("content").isJsonObject()) {
                words = part.getAsJsonObject("content").getAsJsonArray("word");
            }
        }
        if (words == null) {
            throw new StubServer.Fail(1004, "没有这部分听写题");
        }
        JsonArray marks = new JsonArray();
        for (JsonElement element : words) {
            JsonObject word = element.getAsJsonObject();
            String id = word.get("id").getAsString();
            for (JsonElement saved : server.list("answers")) {
                JsonObject answer = saved.getAsJsonObject();
                if (InteractiveRoutes.mine(answer, call.user, homework)
                        && answer.get("category").getAsString().equals(category)
                        && answer.get("content_id").getAsString().equals(id)) {
                    String result = answer.get("result").getAsString();
                    boolean right = normalize(result).equals(normalize(word.get("astring").getAsString()));
                    answer.addProperty("score", right ? "100" : "0");
                    answer.addProperty("right", right);
                    JsonObject mark = new JsonObject();
                    mark.addProperty("content_id", id);
                    mark.addProperty("result", result);
                    mark.addProperty("right", right);
                    marks.add(mark);
                }
            }
        }
        return marks;
    }

    private static String normalize(String text) {
        return text.trim().replaceAll("\\s+", " ").toLowerCase();
    }
}
