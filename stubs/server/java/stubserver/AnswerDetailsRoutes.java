package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A finished part's answer details (task/answer/details: the part's items with the user's
 * answers, 3002 with the publish time while a homework's "answer_time" is still ahead) and the
 * open questions (task/open/save, task/open/submit; kept in "answers" like the other parts').
 * Its seed data is stubs/server/intd_seed.json.
 */
public class AnswerDetailsRoutes implements Routes {

    @Override
    public void register(StubServer server) {
        addSeed(server, new File("stubs/server/intd_seed.json"));
        server.get("task/answer/details", call -> details(server, call));
        server.post("task/open/save", call -> saveOpen(server, call));
        server.post("task/open/submit", call -> submitOpen(server, call));
    }

    /**
     * This area's seed data (a finished homework of every kind with its answers, an open-question
     * homework, the practice text book): its arrays are appended to the state's.
     */
    private static void addSeed(StubServer server, File file) {
        try {
            JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            for (String key : seed.keySet()) {
                server.list(key).addAll(seed.getAsJsonArray(key));
            }
        } catch (IOException e) {
            throw new IllegalStateException(file.getPath(), e);
        }
    }

    private static String quality(JsonObject answer) {
        JsonElement quality = answer.get("quality");
        return quality == null || quality.isJsonNull() ? "" : quality.isJsonPrimitive() ? quality.getAsString() : quality.toString();
    }

    private static Object details(StubServer server, StubServer.Call call) {
        JsonObject homework = InteractiveRoutes.homework(server, call);
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        if (homework.has("answer_time") && homework.get("answer_time").getAsString().compareTo(now) > 0) {
            throw new StubServer.Fail(3002, homework.get("answer_time").getAsString());
        }
        String category = call.require("category");
        JsonArray content = InteractiveRoutes.part(homework, category).getAsJsonArray("content");
        JsonArray data = new JsonArray();
        for (JsonElement element : content) {
            JsonObject item = element.getAsJsonObject().deepCopy();
            switch (category) {
                case "1":
                case "2":
                    item.add("answer", readingAnswer(InteractiveRoutes.answer(server, call.user, homework, category, item.get("id").getAsString())));
                    break;
                case "3":
                    item = text(server, call, homework, item);
                    break;
                case "4":
                    for (JsonElement section : item.getAsJsonArray("section")) {
                        for (JsonElement sentence : section.getAsJsonObject().getAsJsonArray("sentence")) {
                            JsonObject line = sentence.getAsJsonObject();
                            JsonObject answer = InteractiveRoutes.answer(server, call.user, homework, category, line.get("id").getAsString());
                            line.addProperty("score", answer == null ? "0" : answer.get("score").getAsString());
                            line.addProperty("quality", answer == null ? "" : quality(answer));
                        }
                    }
                    break;
                default:
                    objective(server, call, homework, category, item);
                    break;
            }
            data.add(item);
        }
        return data;
    }

    private static JsonElement readingAnswer(JsonObject answer) {
        if (answer == null) {
            return null;
        }
        JsonObject bean = new JsonObject();
        bean.addProperty("score", answer.get("score").getAsString());
        bean.addProperty("quality", quality(answer));
        return bean;
    }

    /** My answer of an objective item, and of each of its sub-questions (reading) or blanks (cloze). */
    private static void objective(StubServer server, StubServer.Call call, JsonObject homework, String category, JsonObject item) {
        JsonObject answer = InteractiveRoutes.answer(server, call.user, homework, category, item.get("id").getAsString());
        item.addProperty("my_answer", answer == null ? "" : answer.get("result").getAsString());
        if (item.has("questions")) {
            for (JsonElement question : item.getAsJsonArray("questions")) {
                objective(server, call, homework, category, question.getAsJsonObject());
            }
        }
    }

    /**
     * A text piece: its paragraphs (a piece without "duan" is one paragraph of one sentence),
     * each with the score, recording and word scores of the paragraph's answer (saved under one
     * of its sentence ids).
     */
    private static JsonObject text(StubServer server, StubServer.Call call, JsonObject homework, JsonObject item) {
        JsonArray duans = item.has("duan") ? item.getAsJsonArray("duan") : null;
        if (duans == null) {
            JsonObject sentence = new JsonObject();
            sentence.addProperty("id", item.get("id").getAsString());
            sentence.addProperty("text", item.get("astring").getAsString());
            sentence.addProperty("sound", item.get("sound_eng_url").getAsString());
            JsonArray sentences = new JsonArray();
            sentences.add(sentence);
            JsonObject duan = new JsonObject();
            duan.add("sentence", sentences);
            duans = new JsonArray();
            duans.add(duan);
        }
        JsonObject piece = new JsonObject();
        piece.add("pian_id", item.get(item.has("pian_id") ? "pian_id" : "id"));
        JsonArray out = new JsonArray();
        for (JsonElement element : duans) {
            JsonObject duan = element.getAsJsonObject();
            JsonObject answer = null;
            for (JsonElement sentence : duan.getAsJsonArray("sentence")) {
                JsonObject found = InteractiveRoutes.answer(server, call.user, homework, "3", sentence.getAsJsonObject().get("id").getAsString());
                answer = found == null ? answer : found;
            }
            JsonObject quality = answer == null || quality(answer).isEmpty() ? new JsonObject()
                    : JsonParser.parseString(quality(answer)).getAsJsonObject();
            JsonArray details = quality.has("result") && quality.getAsJsonObject("result").has("details")
                    ? quality.getAsJsonObject("result").getAsJsonArray("details") : new JsonArray();
            JsonObject row = new JsonObject();
            row.addProperty("score", answer == null ? 0 : Integer.parseInt(answer.get("score").getAsString()));
            row.addProperty("token_id", quality.has("tokenId") ? quality.get("tokenId").getAsString() : "");
            row.addProperty("duan_sound", quality.has("audioUrl") ? quality.get("audioUrl").getAsString() : "");
            JsonArray sentences = new JsonArray();
            int i = 0;
            for (JsonElement sentence : duan.getAsJsonArray("sentence")) {
                JsonObject line = sentence.getAsJsonObject().deepCopy();
                if (i < details.size() && details.get(i).getAsJsonObject().has("snt_details")) {
                    line.add("snt_details", details.get(i).getAsJsonObject().get("snt_details"));
                }
                sentences.add(line);
                i++;
            }
            row.add("sentence", sentences);
            out.add(row);
        }
        piece.add("duan", out);
        return piece;
    }

    /** The open questions of a part: the items with stitle_type "3" on its pages. */
    private static List<String> questionIds(JsonObject part) {
        List<String> ids = new ArrayList<>();
        for (JsonElement page : part.getAsJsonArray("content")) {
            for (JsonElement list : page.getAsJsonArray()) {
                for (JsonElement item : list.getAsJsonArray()) {
                    JsonObject object = item.getAsJsonObject();
                    if ("3".equals(object.get("stitle_type").getAsString())) {
                        ids.add(object.get("id").getAsString());
                    }
                }
            }
        }
        return ids;
    }

    /** Stores an open answer (text and/or files), unscored: the teacher marks it. */
    private static Object saveOpen(StubServer server, StubServer.Call call) {
        JsonObject homework = InteractiveRoutes.homework(server, call);
        String contentId = call.require("content_id");
        JsonObject part = InteractiveRoutes.part(homework, "200");
        if (!questionIds(part).contains(contentId)) {
            throw new StubServer.Fail(1004, "没有这道题");
        }
        String result = call.param("result") == null ? "" : call.param("result");
        JsonArray quality = call.param("quality") == null ? new JsonArray() : JsonParser.parseString(call.param("quality")).getAsJsonArray();
        if (result.isEmpty() && quality.size() == 0) {
            throw new StubServer.Fail(1006, "请完成作答");
        }
        JsonObject answer = InteractiveRoutes.answerOrNew(server, call.user, homework, "200", contentId);
        answer.addProperty("score", "0");
        answer.add("quality", quality);
        answer.addProperty("result", result);
        return true;
    }

    private static Object submitOpen(StubServer server, StubServer.Call call) {
        JsonObject homework = InteractiveRoutes.homework(server, call);
        JsonObject part = InteractiveRoutes.part(homework, call.require("category"));
        for (String id : questionIds(part)) {
            if (InteractiveRoutes.answer(server, call.user, homework, "200", id) == null) {
                throw new StubServer.Fail(1005, "还有未完成的题目");
            }
        }
        return true;
    }
}
