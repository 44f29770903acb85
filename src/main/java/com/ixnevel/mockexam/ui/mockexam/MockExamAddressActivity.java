/*
 * Shows the regions that mock exams can be filtered by, grouped as in the server's screening data,
 * with the cities already in the current condition shown as selected. On creation it fetches the
 * screening list, flags matching cities and hands the whole grouped list to the adapter. Tapping a
 * city stores its id and name through MoldTestSPUtilsManager, posts event 50100 and closes the
 * screen. MockExamFragment answers that event by reloading with refresh state 2.
 */
package com.ixnevel.mockexam.ui.mockexam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.corelib.core.base.BaseActivity;
import com.ixnevel.corelib.core.network.RetrofitRequestManager;
import com.ixnevel.corelib.core.network.observer.ObserverCallback;
import com.ixnevel.mockexam.R;
import com.ixnevel.mockexam.adapter.MockExamAddressAdapter;
import com.ixnevel.mockexam.core.MoldTestSPUtilsManager;
import com.ixnevel.mockexam.core.network.MoldTestRSManager;
import com.ixnevel.mockexam.entity.v0.address.AreaEntity;
import com.ixnevel.mockexam.entity.v0.address.MockExamAreaEntity;
import com.ixnevel.mockexam.entity.v0.address.ScreeningEntity;
import com.galnerex.mrouter.core.BuildConfigs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 筛选-模考首页地区选择
 */
public class MockExamAddressActivity extends BaseActivity {
	
	private ImageView     mBack;
	private TextView      mTitleName;
	private TextView      mStudentSetting;
	private RecyclerView  mRecyclerView;
	private MockExamAddressAdapter mAdapter;
	
	
	/**
	 * No extras are passed, so the screen depends only on the network response and the stored city
	 * values.
	 */
	public static void startActivity(Activity activity) {
		Intent intent = new Intent(activity, MockExamAddressActivity.class);
		activity.startActivity(intent);
	}
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ssound_activity_mock_exam_address);
		
		mBack = findViewById(R.id.back);
		mTitleName = findViewById(R.id.title_name);
		mStudentSetting = findViewById(R.id.student_setting);
		mTitleName.setText("筛选地区");
		mStudentSetting.setVisibility(View.GONE);
		
		mRecyclerView = getLinearLayoutRecyclerView(LinearLayoutManager.VERTICAL,
		true);
		// The adapter starts with no data and must exist before getScreeningList and setListener,
		// since both callbacks and the click listener use mAdapter.
		mAdapter = new MockExamAddressAdapter(this, null);
		mRecyclerView.setAdapter(mAdapter);
		
		getScreeningList();
		
		setListener();
	}
	
	
	private void setListener() {
		mBack.setOnClickListener((v)->{
			finish();
		});
		
		mAdapter.setAreaItemOnClickListener((item)->{
			// The id and name are stored before event 50100 is posted, so whatever handles the
			// event can read the new city.
			MoldTestSPUtilsManager.getInstance(this).writeCurrentCityId(item.id);
			MoldTestSPUtilsManager.getInstance(this).writeCurrentCityName(item.name);
			EventBusManager.getInstance().post(new EventBusManager.MessageEvent(50100));
			finish();
		});
	}
	
	private void getScreeningList() {
		Map<String, String> map = new HashMap<>();
		// The only request parameter is the access token.
		map.put("access-token", BuildConfigs.getInstance().getAccessToken());
		
		RetrofitRequestManager<ScreeningEntity> request = new RetrofitRequestManager<>(this);
		request.setSourceObservable(MoldTestRSManager.getInstance().getScreeningList(map));
		request.setObserverCallback(new ObserverCallback<ScreeningEntity>() {
			@Override
			public void onSuccess(ScreeningEntity data) {
				// Each selected area id is checked against every city of every group, so the cost
				// is ids × groups × cities. For example, ids ["3"] and a group whose citys holds
				// an entity with id "3" set that entity's isSelect to true. An id that matches no
				// city changes nothing, and a repeated id sets the same flag again.
				List<String> areaId = data.curCondition.area;
				List<AreaEntity> area = data.dicCondition.area;
				for(int i =0 ; i < areaId.size(); i++) {
					String aId = areaId.get(i);
					for(int j=0; j< area.size(); j++) {
						List<MockExamAreaEntity> entities = area.get(j).citys;
						for(int x = 0; x < entities.size(); x++) {
							MockExamAreaEntity entity = entities.get(x);
							if(aId.equals(entity.id)) {
								entity.isSelect = true;
							}
						}
					}
				}
				// The adapter receives the full group list from dicCondition, now carrying the
				// selection flags, not only the selected cities.
				mAdapter.refreshUIAccordingToTheCorrectState(mRefreshState,
						data.dicCondition.area,
						mRecyclerView);
			}
			
			@Override
			public void onFailure(String code, String message, boolean isHttpError) {
				// A failed request only switches the adapter to its error state and leaves the
				// list empty.
				mAdapter.refreshUIAccordingToTheErrorState(mRefreshState);
			}
		});
		request.subscribe();
	}
	
	
	@Override protected boolean isStateColor() {return false;}
	
	@Override protected View initSkinView() {return null;}
}
