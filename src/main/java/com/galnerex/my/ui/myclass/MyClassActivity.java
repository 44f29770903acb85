/*
 * Shows the user's school and class from UserInfoConfigs, or a no-class message with a button that
 * routes to the add-class screen.
 */
package com.galnerex.my.ui.myclass;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galnerex.mrouter.CoreRouter;
import com.galnerex.mrouter.core.UserInfoConfigs;
import com.galnerex.my.R;
import com.ixnevel.corelib.core.base.BaseActivity;

/**
 * 我的班级: the user's school and class; with no class, the way to add one.
 */
@Route(path = CoreRouter.PATH_MY_CLASS)
public class MyClassActivity extends BaseActivity {

    private TextView mInfoView;
    private View mAddView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ssound_activity_my_class);
        mInfoView = findViewById(R.id.my_class_info);
        mAddView = findViewById(R.id.my_class_add);
        // Routing goes through CoreRouter, and when the user comes back, onResume reads the stored
        // class again.
        mAddView.setOnClickListener(v -> CoreRouter.getInstance().jumpToAddClassActivity());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The class may have been added meanwhile.
        UserInfoConfigs user = UserInfoConfigs.getInstance();
        String classId = user.getClassId();
        // A missing, empty or "0" class id means no class, so class_id "0" shows the no-class text
        // and the add button.
        boolean noClass = TextUtils.isEmpty(classId) || "0".equals(classId);
        mInfoView.setText(noClass ? "还没有加入班级"
                : "学校：" + user.getSchoolName() + "\n班级：" + user.getClassName());
        // GONE hides the add button once a class exists, and it shows again on a later resume if
        // the class id has been cleared.
        mAddView.setVisibility(noClass ? View.VISIBLE : View.GONE);
    }
}
