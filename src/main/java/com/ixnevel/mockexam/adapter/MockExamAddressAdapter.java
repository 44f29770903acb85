/*
 * Lays out the region picker over BaseStateAdapter. Each province row gets its name and one
 * inflated view per city, marked selected from the city's isSelect flag. A tap on a city goes to
 * the area listener with that city's entity; the base class's row click listener is set on the row
 * itself.
 */
package com.ixnevel.mockexam.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevel.mockexam.R;
import com.ixnevel.mockexam.entity.v0.address.AreaEntity;
import com.ixnevel.mockexam.entity.v0.address.MockExamAreaEntity;

import java.util.List;

/**
 * The region picker: one row per province with its cities; the chosen cities are marked.
 */
public class MockExamAddressAdapter extends BaseStateAdapter<AreaEntity> {
    /**
     * Null until set; a city tap is then ignored.
     */
    private OnAreaItemClickListener mAreaItemClickListener;

    public interface OnAreaItemClickListener {
        void onAreaItemClick(MockExamAreaEntity item);
    }

    public MockExamAddressAdapter(Activity activity, List<AreaEntity> data) {
        super(activity, data);
    }

    public void setAreaItemOnClickListener(OnAreaItemClickListener listener) {
        mAreaItemClickListener = listener;
    }

    @Override
    protected int getRowLayout() {
        return R.layout.tasks_item_mock_area;
    }

    @Override
    protected void bindRow(View itemView, AreaEntity item, int position) {
        ((TextView) itemView.findViewById(R.id.tasks_area_name)).setText(item.name);
        LinearLayout cities = itemView.findViewById(R.id.tasks_area_citys);
        // Rows are recycled, so the city views of the province bound before are removed first;
        // without this, cities would pile up across binds.
        cities.removeAllViews();
        // A province with no city list keeps its name and an empty city strip.
        if (item.citys == null) {
            return;
        }
        for (MockExamAreaEntity city : item.citys) {
            TextView cityView = (TextView) LayoutInflater.from(mActivity)
                    .inflate(R.layout.tasks_item_mock_condition, cities, false);
            cityView.setText(city.name);
            // Follows isSelect as it stands at bind time, so the row must be bound again after the
            // flag changes.
            cityView.setSelected(city.isSelect);
            // The lambda captures this city's own entity from the adapter's data, so the listener
            // gets the same object, and a change to its isSelect shows at the next bind.
            cityView.setOnClickListener(v -> {
                if (mAreaItemClickListener != null) {
                    mAreaItemClickListener.onAreaItemClick(city);
                }
            });
            cities.addView(cityView);
        }
    }
}
