package com.galnerex.task;

import android.widget.EditText;
import android.widget.TextView;

import com.galnerex.caidou.AppTestSupport;
import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.mrouter.core.UserInfoConfigs;
import com.galnerex.task.ui.XSAddClassActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J16: a student without a class joins one by the teacher's code. */
@RunWith(RobolectricTestRunner.class)
public class AddClassTest {

    private static String join(XSAddClassActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.tasks_class_code)).setText(code);
        activity.findViewById(R.id.tasks_join_class).performClick();
        TextView message = activity.findViewById(R.id.tasks_join_message);
        TaskTestSupport.waitFor(() -> message.length() > 0 || activity.isFinishing());
        return message.getText().toString();
    }

    @Test
    public void emptyAndUnknownCodesAreRefusedThenTheClassIsJoined() {
        StubServer server = AppTestSupport.server();
        JsonObject student = server.find("users", "u3");
        BuildConfigs.getInstance().setAccessToken(server.issueToken(student));
        UserInfoConfigs.getInstance().setClassId("");
        XSAddClassActivity activity = Robolectric.buildActivity(XSAddClassActivity.class).setup().get();
        try {
            assertEquals("请输入班级码", join(activity, " "));
            assertEquals("班级码不存在，请向老师确认", join(activity, "999999"));
            assertFalse(activity.isFinishing());
            assertEquals("", UserInfoConfigs.getInstance().getClassId());

            join(activity, "100002");
            assertEquals("c2", student.get("classId").getAsString());
            assertEquals("c2", UserInfoConfigs.getInstance().getClassId());
            assertEquals("七年级二班", UserInfoConfigs.getInstance().getClassName());
            assertTrue(activity.isFinishing());
        } finally {
            student.addProperty("classId", "");
        }
    }
}
