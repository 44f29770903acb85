package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The homework list and joining a class: task/unfinished, task/finished, class/join.
 */
public class TaskRoutes implements Routes {

    @Override
    public void register(StubServer server) {
        server.get("task/unfinished", call -> unfinished(server, call.user));
        server.get("task/finished", call -> finished(server, call.user));
        server.post("class/join", call -> {
            String code = call.param("code") == null ? "" : call.param("code").trim();
            if (code.isEmpty()) {
                throw new StubServer.Fail(1000, "请输入班级码");
            }
            for (JsonElement element : server.list("classes")) {
                JsonObject schoolClass = element.getAsJsonObject();
                if (code.equals(schoolClass.get("code").getAsString())) {
                    call.user.addProperty("classId", schoolClass.get("id").getAsString());
                    return UserRoutes.userView(server, call.user);
                }
            }
            throw new StubServer.Fail(1004, "班级码不存在，请向老师确认");
        });
    }

    /**
     * The class's works the student has not submitted: started ones (start date passed or none),
     * and the others grouped by start date.
     */
    private static JsonObject unfinished(StubServer server, JsonObject user) {
        String classId = user.has("classId") ? user.get("classId").getAsString() : "";
        if (server.find("classes", classId) == null) {
            throw new StubServer.Fail(1002, "还没有加入班级");
        }
        Date now = new Date();
        JsonArray started = new JsonArray();
        Map<String, JsonArray> noStart = new LinkedHashMap<>();
        for (JsonElement element : server.list("homework")) {
            JsonObject work = element.getAsJsonObject();
            if (!classId.equals(work.get("classId").getAsString()) || isDone(server, user, work)) {
                continue;
            }
            String startDate = work.has("start_date") ? work.get("start_date").getAsString() : "";
            if (!startDate.isEmpty() && parse(startDate).after(now)) {
                JsonObject item = new JsonObject();
                item.add("astring", work.get("astring"));
                item.add("end_date", work.get("end_date"));
                noStart.computeIfAbsent(startDate.split(" ")[0], k -> new JsonArray()).add(item);
                continue;
            }
            JsonObject item = new JsonObject();
            for (String field : new String[]{"id", "task_id", "pager_id", "created", "astring", "end_date",
                    "isCui", "is_return", "allow"}) {
                item.add(field, work.get(field));
            }
            item.addProperty("past_due", parse(work.get("end_date").getAsString()).before(now) ? 1 : 0);
            started.add(item);
        }
        JsonArray noStartList = new JsonArray();
        for (Map.Entry<String, JsonArray> entry : noStart.entrySet()) {
            JsonObject day = new JsonObject();
            day.addProperty("start_date", entry.getKey());
            day.add("data", entry.getValue());
            noStartList.add(day);
        }
        JsonObject result = new JsonObject();
        result.add("started", started);
        result.add("no_start", noStartList);
        return result;
    }

    /**
     * The class's works the student submitted or that are past due, as their rows show them: the
     * category of the first part, the report's score, the answers given (completed), scored at
     * once by the engine (scoreStatus 1), and the teacher's marking of open questions: the lowest
     * correct_status of the answers (0, to be marked, until the teacher marks each).
     */
    private static JsonArray finished(StubServer server, JsonObject user) {
        String classId = user.has("classId") ? user.get("classId").getAsString() : "";
        JsonArray list = new JsonArray();
        for (JsonElement element : server.list("homework")) {
            JsonObject work = element.getAsJsonObject();
            boolean deleted = work.has("deleted") && work.get("deleted").getAsBoolean();
            boolean submitted = !deleted && isDone(server, user, work);
            if (!classId.equals(work.get("classId").getAsString()) || deleted
                    || !submitted && !parse(work.get("end_date").getAsString()).before(new Date())) {
                continue;
            }
            JsonObject result = InteractiveRoutes.result(server, user, work);
            int completed = 0;
            int correctStatus = 2;
            for (JsonElement answer : server.list("answers")) {
                if (InteractiveRoutes.mine(answer.getAsJsonObject(), user, work)) {
                    completed++;
                    JsonElement mark = answer.getAsJsonObject().get("correct_status");
                    correctStatus = Math.min(correctStatus, mark == null ? 0 : mark.getAsInt());
                }
            }
            JsonObject item = new JsonObject();
            item.add("result_id", work.get("id"));
            item.add("astring", work.get("astring"));
            item.add("startDate", work.get("created"));
            item.add("exaEnddate", submitted && result.has("finished") ? result.get("finished") : work.get("end_date"));
            item.addProperty("memo", work.has("memo") ? work.get("memo").getAsString() : "");
            item.add("pagerId", work.get("pager_id"));
            item.add("category", work.getAsJsonArray("parts").get(0).getAsJsonObject().get("category"));
            item.addProperty("correct_status", completed == 0 ? 0 : correctStatus);
            item.addProperty("completed", String.valueOf(completed));
            item.addProperty("scoreStatus", "1");
            item.addProperty("countDown", 0);
            item.addProperty("score", ReportRoutes.report(server, user, work).get("score").getAsString());
            list.add(item);
        }
        return list;
    }

    /**
     * Whether the student submitted the work (its "results" entry, kept by the task detail's
     * routes, says so), or the teacher deleted it.
     */
    private static boolean isDone(StubServer server, JsonObject user, JsonObject work) {
        JsonObject result = server.find("results", user.get("id").getAsString() + "_" + work.get("id").getAsString());
        return work.has("deleted") && work.get("deleted").getAsBoolean()
                || result != null && result.has("submitted") && result.get("submitted").getAsBoolean();
    }

    private static Date parse(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(date);
        } catch (ParseException e) {
            throw new StubServer.Fail(500, "日期有误: " + date);
        }
    }
}
