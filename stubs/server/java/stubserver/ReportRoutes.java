package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A part's submission, the work's report and redoing the work: task/category/submit,
 * task/record/detail, task/redo. Reads the answers InteractiveRoutes keeps ("answers": user,
 * result_id, category, content_id, score) and the user's "results" entry (USER_HOMEWORK:
 * redo_left, submitted, score). A deleted homework answers 3001.
 */
public class ReportRoutes implements Routes {

    @Override
    public void register(StubServer server) {
        server.post("task/category/submit", call -> {
            JsonObject homework = InteractiveRoutes.homework(server, call);
            JsonObject part = InteractiveRoutes.part(homework, call.require("category"));
            if (answers(server, call.user, homework, part).size() < InteractiveRoutes.itemIds(part.get("content"), new ArrayList<>()).size()) {
                throw new StubServer.Fail(1005, "还有未完成的题目");
            }
            return report(server, call.user, homework);
        });
        server.get("task/record/detail", call -> report(server, call.user, InteractiveRoutes.homework(server, call)));
        server.post("task/redo", call -> {
            JsonObject homework = InteractiveRoutes.homework(server, call);
            JsonObject result = InteractiveRoutes.result(server, call.user, homework);
            int redoLeft = result.get("redo_left").getAsInt();
            if (redoLeft <= 0) {
                throw new StubServer.Fail(1006, "重做次数已用完");
            }
            // 清空该用户这份作业的答案，作业回到未提交
            InteractiveRoutes.clearAnswers(server, call.user, homework);
            result.addProperty("redo_left", redoLeft - 1);
            result.addProperty("submitted", false);
            result.remove("score");
            JsonObject data = new JsonObject();
            data.addProperty("result_id", homework.get("id").getAsString());
            return data;
        });
    }

    /**
     * Total (the submitted score, else the mean of the answered parts' means) and each part's
     * mean; a part counts as done once all its items are answered.
     */
    static JsonObject report(StubServer server, JsonObject user, JsonObject homework) {
        JsonObject result = InteractiveRoutes.result(server, user, homework);
        JsonArray list = new JsonArray();
        double sum = 0;
        int done = 0;
        for (JsonElement element : homework.getAsJsonArray("parts")) {
            JsonObject part = element.getAsJsonObject();
            List<JsonObject> answers = answers(server, user, homework, part);
            double mean = 0;
            for (JsonObject answer : answers) {
                mean += Double.parseDouble(answer.get("score").getAsString()) / answers.size();
            }
            boolean complete = !answers.isEmpty() && answers.size() == InteractiveRoutes.itemIds(part.get("content"), new ArrayList<>()).size();
            JsonObject row = new JsonObject();
            row.add("category", part.get("category"));
            row.add("name", part.get("name"));
            row.addProperty("score", Math.round(mean));
            row.addProperty("state", complete ? 1 : 0);
            list.add(row);
            if (complete) {
                sum += mean;
                done++;
            }
        }
        JsonObject data = new JsonObject();
        data.add("result_id", homework.get("id"));
        data.add("name", homework.get("astring"));
        boolean submitted = result.has("submitted") && result.get("submitted").getAsBoolean();
        data.addProperty("score", submitted ? result.get("score").getAsLong() : Math.round(done == 0 ? 0 : sum / done));
        data.addProperty("memo", homework.has("memo") ? homework.get("memo").getAsString() : "");
        data.addProperty("is_complete", done == list.size() ? 1 : 0);
        data.addProperty("is_redo", result.get("redo_left").getAsInt() < homework.get("redo_number").getAsInt() ? 1 : 0);
        data.addProperty("can_redo", submitted && result.get("redo_left").getAsInt() > 0 ? 1 : 0);
        data.add("list", list);
        return data;
    }

    private static List<JsonObject> answers(StubServer server, JsonObject user, JsonObject homework, JsonObject part) {
        List<JsonObject> answers = new ArrayList<>();
        for (JsonElement element : server.list("answers")) {
            JsonObject answer = element.getAsJsonObject();
            if (InteractiveRoutes.mine(answer, user, homework) && answer.get("category").getAsString().equals(part.get("category").getAsString())) {
                answers.add(answer);
            }
        }
        return answers;
    }
}
