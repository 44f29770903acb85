package stubserver;

import com.google.gson.JsonObject;

/**
 * The me page's calls: user/feedback stores the user's text under "feedback".
 */
public class HomeRoutes implements Routes {

    @Override
    public void register(StubServer server) {
        server.post("user/feedback", call -> {
            String content = call.require("content").trim();
            if (content.isEmpty()) {
                throw new StubServer.Fail(1000, "反馈内容不能为空");
            }
            JsonObject feedback = new JsonObject();
            feedback.addProperty("userId", call.user.get("id").getAsString());
            feedback.addProperty("content", content);
            server.list("feedback").add(feedback);
            return true;
        });
    }
}
