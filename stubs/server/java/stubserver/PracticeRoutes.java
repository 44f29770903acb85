package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * The practice tab: practice/textbook (the lessons of the student's text book, "textbooks" by the
 * user's versionId), practice/lesson (a lesson part's items) and practice/submit (a finished
 * practice scored from its local answers; kept per student and lesson in "practice_records").
 */
public class PracticeRoutes implements Routes {

    @Override
    public void register(StubServer server) {
        server.get("practice/textbook", call -> textbook(server, call));
        server.get("practice/lesson", call -> lessonContent(lesson(server, call), call.require("category")));
        server.post("practice/submit", call -> submit(server, call));
    }

    private static JsonObject book(StubServer server, StubServer.Call call) {
        for (JsonElement element : server.list("textbooks")) {
            JsonObject book = element.getAsJsonObject();
            if (book.get("versionId").getAsString().equals(call.user.get("versionId").getAsString())) {
                return book;
            }
        }
        return null;
    }

    private static Object textbook(StubServer server, StubServer.Call call) {
        JsonArray lessons = new JsonArray();
        JsonObject book = book(server, call);
        if (book != null) {
            for (JsonElement element : book.getAsJsonArray("lessons")) {
                JsonObject lesson = element.getAsJsonObject();
                JsonObject row = new JsonObject();
                row.addProperty("id", lesson.get("id").getAsString());
                row.addProperty("name", lesson.get("name").getAsString());
                JsonArray categorys = new JsonArray();
                addCategory(categorys, lesson, 1, "单词跟读", "words");
                addCategory(categorys, lesson, 2, "句子跟读", "sentences");
                addCategory(categorys, lesson, 4, "角色扮演", "dialogs");
                row.add("categorys", categorys);
                lessons.add(row);
            }
        }
        JsonObject data = new JsonObject();
        data.add("lessons", lessons);
        return data;
    }

    /** A part is listed when the lesson has its items; preload names their audio. */
    private static void addCategory(JsonArray categorys, JsonObject lesson, int category, String name, String key) {
        if (!lesson.has(key) || lesson.getAsJsonArray(key).size() == 0) {
            return;
        }
        JsonArray items = lesson.getAsJsonArray(key);
        JsonArray preload = new JsonArray();
        for (JsonObject item : lines(items, category)) {
            preload.add(item.get("sound_eng_url").getAsString());
        }
        JsonObject row = new JsonObject();
        row.addProperty("category", category);
        row.addProperty("aname", name);
        row.addProperty("problem_num", items.size());
        row.add("preload", preload);
        categorys.add(row);
    }

    /** The items of a part: words and sentences themselves, a role play's dialog lines. */
    private static Iterable<JsonObject> lines(JsonArray items, int category) {
        java.util.List<JsonObject> lines = new java.util.ArrayList<>();
        for (JsonElement element : items) {
            if (category == 4) {
                for (JsonElement line : element.getAsJsonObject().getAsJsonArray("dialog")) {
                    lines.add(line.getAsJsonObject());
                }
            } else {
                lines.add(element.getAsJsonObject());
            }
        }
        return lines;
    }

    private static JsonObject lesson(StubServer server, StubServer.Call call) {
        String id = call.require("lesson_id");
        JsonObject book = book(server, call);
        if (book != null) {
            for (JsonElement element : book.getAsJsonArray("lessons")) {
                if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return element.getAsJsonObject();
                }
            }
        }
        throw new StubServer.Fail(1004, "没有这一课");
    }

    private static String key(String category) {
        switch (category) {
            case "1":
                return "words";
            case "2":
                return "sentences";
            case "4":
                return "dialogs";
            default:
                throw new StubServer.Fail(1004, "这一课没有这种练习");
        }
    }

    private static JsonElement lessonContent(JsonObject lesson, String category) {
        JsonArray items = lesson.has(key(category)) ? lesson.getAsJsonArray(key(category)) : new JsonArray();
        if (!"4".equals(category)) {
            return items;
        }
        JsonObject byLesson = new JsonObject();
        byLesson.add(lesson.get("id").getAsString(), items);
        return byLesson;
    }

    /**
     * Scores a finished practice: the mean of its answers' scores. Every item of the part must be
     * answered, with answers of this lesson's items only.
     */
    private static Object submit(StubServer server, StubServer.Call call) {
        JsonObject lesson = lesson(server, call);
        String category = call.require("category");
        Set<String> ids = new HashSet<>();
        for (JsonObject line : lines(lesson.getAsJsonArray(key(category)), Integer.parseInt(category))) {
            ids.add(line.get("id").getAsString());
        }
        JsonArray cache = JsonParser.parseString(call.require("cache")).getAsJsonArray();
        Set<String> answered = new HashSet<>();
        double sum = 0;
        for (JsonElement element : cache) {
            JsonObject answer = element.isJsonObject() ? element.getAsJsonObject()
                    : JsonParser.parseString(element.getAsString()).getAsJsonObject();
            String id = answer.get("content_id").getAsString();
            if (!ids.contains(id)) {
                throw new StubServer.Fail(1004, "没有这道题");
            }
            answered.add(id);
            sum += Double.parseDouble(answer.get("score").getAsString());
        }
        if (!answered.containsAll(ids)) {
            throw new StubServer.Fail(1005, "还有未完成的题目");
        }
        long score = Math.round(sum / cache.size());
        JsonArray records = server.list("practice_records");
        JsonObject record = new JsonObject();
        record.addProperty("id", "pr" + (records.size() + 1));
        record.addProperty("user", call.user.get("id").getAsString());
        record.addProperty("lesson_id", lesson.get("id").getAsString());
        record.addProperty("category", category);
        record.addProperty("score", score);
        record.addProperty("created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        records.add(record);
        JsonObject data = new JsonObject();
        data.addProperty("recordId", record.get("id").getAsString());
        data.addProperty("category", category);
        data.addProperty("score", String.valueOf(score));
        data.addProperty("memo", "");
        return data;
    }
}
