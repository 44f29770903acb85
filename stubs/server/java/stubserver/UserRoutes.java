package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Sign-in and the user's own info: user/login (open), user/info, user/truename, user/report.
 */
public class UserRoutes implements Routes {

    private static final String[] CLASS_FIELDS = {"schoolId", "schoolName", "gradeId", "gradeName"};

    @Override
    public void register(StubServer server) {
        server.open("POST", "user/login", call -> login(server, call.require("account"), call.require("password")));
        server.get("user/info", call -> userView(server, call.user));
        server.post("user/truename", call -> {
            String name = call.require("truename").trim();
            if (name.isEmpty()) {
                throw new StubServer.Fail(1000, "姓名不能为空");
            }
            call.user.addProperty("truename", name);
            return userView(server, call.user);
        });
        server.post("user/report", call -> {
            call.user.addProperty("registration_id", call.require("registration_id"));
            call.user.addProperty("device_type", call.param("device_type"));
            return true;
        });
    }

    /** Checks account (user name or mobile) and password; answers a new token and the user. */
    private static Object login(StubServer server, String account, String password) {
        for (JsonElement element : server.list("users")) {
            JsonObject user = element.getAsJsonObject();
            boolean named = account.equals(user.get("username").getAsString())
                    || account.equals(user.get("mobile").getAsString());
            if (named && password.equals(user.get("password").getAsString())) {
                JsonObject result = new JsonObject();
                result.addProperty("token", server.issueToken(user));
                result.add("user", userView(server, user));
                return result;
            }
        }
        throw new StubServer.Fail(1001, "账号或密码错误");
    }

    /** The user as the app reads it (UserInfoSettingEntity): no password, the class's names. */
    static JsonObject userView(StubServer server, JsonObject user) {
        JsonObject view = user.deepCopy();
        view.remove("password");
        String classId = user.has("classId") ? user.get("classId").getAsString() : "";
        JsonObject schoolClass = server.find("classes", classId);
        if (schoolClass != null) {
            view.addProperty("className", schoolClass.get("name").getAsString());
            for (String field : CLASS_FIELDS) {
                view.add(field, schoolClass.get(field));
            }
        }
        return view;
    }
}
