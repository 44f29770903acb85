/*
 * Shows the filter choices. The area index opens the region picker activity instead. Any other
 * index waits for FilterConditionCache's conditions, then builds a drop-down under the anchor with
 * one row per choice and marks the saved position. A tap dismisses the pop-up, then saves the
 * choice, its position and the disk copy in that order before the event goes out.
 */
package com.ixnevel.mockexam.ui.mockexam.filter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.corelib.core.network.observer.XSObserver;
import com.ixnevel.corelib.core.network.service.mockexam.entity.mockfilter.MockFilterEntity;
import com.ixnevel.mockexam.R;
import com.ixnevel.mockexam.ui.mockexam.MockExamAddressActivity;

import java.util.List;

/**
 * The filter pop-ups under the mock exam tab's filter bar. Choosing a condition saves it and posts
 * event 1, on which the tab reloads.
 */
public class FilterPopUpWindow {

    /**
     * index 0 (area) opens the region picker; 1 (grade) and 2 (category) list their choices.
     */
    public static void showFilterCategoryPop(FragmentActivity activity, View anchor, int index) {
        if (index == FilterConditionCache.AREA) {
            MockExamAddressActivity.startActivity(activity);
        } else {
            showConditionPop(activity, anchor, index);
        }
    }

    public static void showFilterStatusPop(FragmentActivity activity, View anchor) {
        showConditionPop(activity, anchor, FilterConditionCache.STATUS);
    }

    private static void showConditionPop(FragmentActivity activity, View anchor, int index) {
        FilterConditionCache cache = FilterConditionCache.getSingleInstance();
        // The observer runs when the network answers, or at once when the conditions are already
        // cached.
        cache.getConditionData(new XSObserver<MockFilterEntity>() {
            @Override
            public void onNext(MockFilterEntity mockFilterEntity) {
                // The conditions may arrive after the user has left; no pop-up is built for an
                // activity that is finishing.
                if (activity.isFinishing()) {
                    return;
                }
                LinearLayout content = new LinearLayout(activity);
                content.setOrientation(LinearLayout.VERTICAL);
                // Focusable, so the pop-up takes touches and the back key while shown.
                PopupWindow popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, true);
                // A background lets a touch outside close the pop-up.
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                List<MockFilterEntity.TypeBean> conditions = cache.getConditions(index);
                for (int i = 0; i < conditions.size(); i++) {
                    MockFilterEntity.TypeBean condition = conditions.get(i);
                    TextView item = (TextView) LayoutInflater.from(activity)
                            .inflate(R.layout.tasks_item_mock_condition, content, false);
                    item.setText(condition.getText());
                    // Marked by the position saved at the last choice; with nothing chosen,
                    // position 0 is marked.
                    item.setSelected(i == cache.getSelectPosition(index));
                    // A copy for the lambda, which needs an effectively final value.
                    final int position = i;
                    item.setOnClickListener(v -> {
                        popupWindow.dismiss();
                        ConditionDetailEntity entity = new ConditionDetailEntity();
                        // The choice's value becomes the request parameter through
                        // saveConditionDetail.
                        entity.id = condition.getValue();
                        entity.txt = condition.getText();
                        entity.isSelected = true;
                        cache.saveConditionDetail(index, entity);
                        // Must follow saveConditionDetail, since it writes the position to the
                        // index saved last.
                        cache.saveSelectConditionDetail(position);
                        cache.saveDiskCondition();
                        // Posted after the params are updated, so a listener that reloads with
                        // getFilterParams sees the new choice.
                        EventBusManager.getInstance().post(new EventBusManager.MessageEvent(1));
                    });
                    content.addView(item);
                }
                popupWindow.showAsDropDown(anchor);
            }
        });
    }
}
