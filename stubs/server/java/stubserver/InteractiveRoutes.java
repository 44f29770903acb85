package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The task detail and the exercises' answers: task/detail, task/part, task/answer/cache,
 * task/answer/save, task/submit. A work's result id is its homework id; the answers are the
 * signed-in user's ("answers": user, result_id, category, content_id, score, quality, result),
 * a user's redos and submissions (score, finished time) are kept in "results". A homework marked
 * "deleted" answers 3001.
 */
public class InteractiveRoutes implements Routes {

    @Override
    public void register(StubServer server) {
        server.get("task/detail", call -> detail(server, call));
        server.get("task/part", call -> {
            JsonObject part = part(server, call);
            JsonObject data = new JsonObject();
            data.addProperty("category", part.get("category").getAsInt());
            data.add("content", part.get("content"));
            return data;
        });
        server.get("task/answer/cache", call -> {
            JsonObject homework = homework(server, call);
            return answersOf(server, call.user, homework, part(homework, call.require("category")));
        });
        server.post("task/answer/save", call -> save(server, call));
        server.post("task/submit", call -> submit(server, call));
    }

    /** The call's homework (result_id), the signed-in user's class's; 3001 when it was deleted. */
    static JsonObject homework(StubServer server, StubServer.Call call) {
        JsonObject homework = server.find("homework", call.require("result_id"));
        if (homework == null || !homework.get("classId").getAsString().equals(call.user.get("classId").getAsString())) {
            throw new StubServer.Fail(1004, "没有这份作业");
        }
        if (homework.has("deleted") && homework.get("deleted").getAsBoolean()) {
            throw new StubServer.Fail(3001, "作业已被老师删除");
        }
        return homework;
    }

    private static JsonObject part(StubServer server, StubServer.Call call) {
        return part(homework(server, call), call.require("category"));
    }

    static JsonObject part(JsonObject homework, String category) {
        for (JsonElement element : homework.getAsJsonArray("parts")) {
            if (element.getAsJsonObject().get("category").getAsString().equals(category)) {
                return element.getAsJsonObject();
            }
        }
        throw new StubServer.Fail(1004, "没有这部分题目");
    }

    /** The user's state of a work: redos left, submitted score. */
    static JsonObject result(StubServer server, JsonObject user, JsonObject homework) {
        String id = user.get("id").getAsString() + "_" + homework.get("id").getAsString();
        JsonObject result = server.find("results", id);
        if (result == null) {
            result = new JsonObject();
            result.addProperty("id", id);
            result.addProperty("redo_left", homework.get("redo_number").getAsInt());
            server.list("results").add(result);
        }
        return result;
    }

    private static Object detail(StubServer server, StubServer.Call call) {
        JsonObject homework = homework(server, call);
        JsonObject data = new JsonObject();
        data.addProperty("result_id", homework.get("id").getAsString());
        data.addProperty("title", homework.get("astring").getAsString());
        data.addProperty("require_score", homework.get("require").getAsInt());
        data.addProperty("redo_number", result(server, call.user, homework).get("redo_left").getAsInt());
        JsonArray parts = new JsonArray();
        for (JsonElement element : homework.getAsJsonArray("parts")) {
            JsonObject part = element.getAsJsonObject();
            List<String> ids = itemIds(part.get("content"), new ArrayList<>());
            JsonArray answers = answersOf(server, call.user, homework, part);
            JsonObject row = new JsonObject();
            row.addProperty("id", part.get("id").getAsString());
            row.addProperty("task_id", homework.get("task_id").getAsString());
            row.addProperty("category", part.get("category").getAsInt());
            row.addProperty("name", part.get("name").getAsString());
            // texts (and cloze and reading passages) are counted by piece, the others by item
            boolean pieces = List.of("3", "182", "183").contains(part.get("category").getAsString());
            row.addProperty("quantity", pieces ? part.getAsJsonArray("content").size() : ids.size());
            boolean done = !ids.isEmpty() && answers.size() == ids.size();
            row.addProperty("state", done ? 1 : 0);
            row.addProperty("score", done ? String.valueOf(Math.round(average(answers))) : "");
            row.addProperty("memo", part.has("memo") ? part.get("memo").getAsString() : "");
            parts.add(row);
        }
        data.add("category", parts);
        return data;
    }

    /** The ids of a part's items (every object with an "id" in its content). */
    static List<String> itemIds(JsonElement node, List<String> ids) {
        if (node.isJsonObject()) {
            JsonObject object = node.getAsJsonObject();
            if (object.has("id")) {
                ids.add(object.get("id").getAsString());
            }
            for (String key : object.keySet()) {
                itemIds(object.get(key), ids);
            }
        } else if (node.isJsonArray()) {
            for (JsonElement element : node.getAsJsonArray()) {
                itemIds(element, ids);
            }
        }
        return ids;
    }

    /** The user's answers of a part, in the part's item order. */
    private static JsonArray answersOf(StubServer server, JsonObject user, JsonObject homework, JsonObject part) {
        JsonArray answers = new JsonArray();
        for (String id : itemIds(part.get("content"), new ArrayList<>())) {
            JsonObject answer = answer(server, user, homework, part.get("category").getAsString(), id);
            if (answer != null) {
                JsonObject entry = new JsonObject();
                entry.addProperty("content_id", id);
                entry.addProperty("score", answer.get("score").getAsString());
                entry.add("quality", answer.get("quality"));
                entry.addProperty("result", answer.get("result").getAsString());
                answers.add(entry);
            }
        }
        return answers;
    }

    /** The user's answer to an item of the homework's part (category), or null. */
    static JsonObject answer(StubServer server, JsonObject user, JsonObject homework, String category, String contentId) {
        for (JsonElement element : server.list("answers")) {
            JsonObject answer = element.getAsJsonObject();
            if (mine(answer, user, homework)
                    && answer.get("category").getAsString().equals(category)
                    && answer.get("content_id").getAsString().equals(contentId)) {
                return answer;
            }
        }
        return null;
    }

    /** The user's answer to the item, or a new one (no score yet) added to the state's answers. */
    static JsonObject answerOrNew(StubServer server, JsonObject user, JsonObject homework, String category, String contentId) {
        JsonObject answer = answer(server, user, homework, category, contentId);
        if (answer == null) {
            answer = new JsonObject();
            answer.addProperty("user", user.get("id").getAsString());
            answer.addProperty("result_id", homework.get("id").getAsString());
            answer.addProperty("category", category);
            answer.addProperty("content_id", contentId);
            server.list("answers").add(answer);
        }
        return answer;
    }

    /** Whether an answer is the user's, to this homework. */
    static boolean mine(JsonObject answer, JsonObject user, JsonObject homework) {
        return answer.get("user").getAsString().equals(user.get("id").getAsString())
                && answer.get("result_id").getAsString().equals(homework.get("id").getAsString());
    }

    /** Drops all the user's answers to the homework. */
    static void clearAnswers(StubServer server, JsonObject user, JsonObject homework) {
        JsonArray kept = new JsonArray();
        for (JsonElement element : server.list("answers")) {
            if (!mine(element.getAsJsonObject(), user, homework)) {
                kept.add(element);
            }
        }
        server.state().add("answers", kept);
    }

    private static double average(JsonArray answers) {
        double sum = 0;
        for (JsonElement element : answers) {
            sum += Double.parseDouble(element.getAsJsonObject().get("score").getAsString());
        }
        return answers.size() == 0 ? 0 : sum / answers.size();
    }

    /** Stores one answer (a new one or over the item's last). */
    private static Object save(StubServer server, StubServer.Call call) {
        JsonObject homework = homework(server, call);
        JsonObject part = part(homework, call.require("category"));
        String contentId = call.require("content_id");
        if (!itemIds(part.get("content"), new ArrayList<>()).contains(contentId)) {
            throw new StubServer.Fail(1004, "没有这道题");
        }
        double score = Double.parseDouble(call.require("score"));
        JsonObject answer = answerOrNew(server, call.user, homework, part.get("category").getAsString(), contentId);
        answer.addProperty("score", String.valueOf(Math.round(score)));
        String quality = call.param("quality") == null ? "" : call.param("quality");
        JsonElement parsed;
        try {
            parsed = JsonParser.parseString(quality);
        } catch (RuntimeException e) {
            parsed = null;
        }
        if (parsed != null && parsed.isJsonObject()) {
            answer.add("quality", parsed);
        } else {
            answer.addProperty("quality", quality);
        }
        answer.addProperty("result", call.param("result") == null ? "" : call.param("result"));
        JsonArray saved = new JsonArray();
        saved.add(contentId);
        return saved;
    }

    /**
     * Scores the work (the mean of its parts' mean scores). Under the teacher's minimum with
     * redos left, the answers are cleared and the work comes back (redo 1); else it is submitted.
     */
    private static Object submit(StubServer server, StubServer.Call call) {
        JsonObject homework = homework(server, call);
        double sum = 0;
        int count = 0;
        for (JsonElement element : homework.getAsJsonArray("parts")) {
            JsonObject part = element.getAsJsonObject();
            JsonArray answers = answersOf(server, call.user, homework, part);
            if (answers.size() < itemIds(part.get("content"), new ArrayList<>()).size()) {
                throw new StubServer.Fail(1005, "还有未完成的题目");
            }
            sum += average(answers);
            count++;
        }
        long score = Math.round(count == 0 ? 0 : sum / count);
        JsonObject result = result(server, call.user, homework);
        JsonObject data = new JsonObject();
        data.addProperty("result_id", homework.get("id").getAsString());
        data.addProperty("score", score);
        int require = homework.get("require").getAsInt();
        int redoLeft = result.get("redo_left").getAsInt();
        if (score < require && redoLeft > 0) {
            result.addProperty("redo_left", redoLeft - 1);
            clearAnswers(server, call.user, homework);
            data.addProperty("redo", 1);
        } else {
            result.addProperty("submitted", true);
            result.addProperty("score", score);
            result.addProperty("finished", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
            data.addProperty("redo", 0);
        }
        return data;
    }
}
