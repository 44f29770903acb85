/*
 * Home screen of mock exams: a toolbar, a filter bar with area, category, grade and status, and a
 * three-column grid of free albums. initUI waits for makeSureUserInfoExist, then either builds the
 * grid and calls onRefresh(0), or shows the no-network view, whose refresh text reruns initUI.
 * onRefresh loads the filter conditions from disk, requests page 1 of albums with the cached
 * filter parameters plus token, page and VIP flag, and fills the filter bar through
 * performFilterCache. Event-bus messages 50100, 1 and 50110 each set mRefreshState to 2 and
 * reload. The ConfigProxy registration made in initUI is removed, and the filter cache reset, in
 * onDestroyView.
 */
package com.ixnevel.mockexam.ui.mockexam;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.ui.utils.statusbar.StatusBarWrapperView;
import com.example.ui.widget.toolbar.SToolBar;
import com.ixnevel.corelib.core.AppConfigHelper;
import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.corelib.core.analytics.AnalyticsEventAgent;
import com.ixnevel.corelib.core.base.BaseFragment;
import com.ixnevel.corelib.core.network.RetrofitRequestManager;
import com.ixnevel.corelib.core.network.observer.ObserverCallback;
import com.ixnevel.corelib.core.network.observer.XSObserver;
import com.ixnevel.corelib.core.network.service.mockexam.entity.mockfilter.MockFilterEntity;
import com.ixnevel.corelib.utils.XSNetUtils;
import com.ixnevel.corelib.utils.XSResourceUtil;
import com.ixnevel.corelib.utils.XSSpUtil;
import com.ixnevel.mockexam.R;
import com.ixnevel.mockexam.adapter.MockExamFreeAlbumAdapter;
import com.ixnevel.mockexam.core.MoldTestSPUtilsManager;
import com.ixnevel.mockexam.core.network.MoldTestRSManager;
import com.ixnevel.mockexam.entity.v0.FreeAlbumItemEntity;
import com.ixnevel.mockexam.entity.v0.MockExamItemPagerEntity;
import com.ixnevel.mockexam.ui.mockexam.filter.ConditionDetailEntity;
import com.ixnevel.mockexam.ui.mockexam.filter.FilterConditionCache;
import com.ixnevel.mockexam.ui.mockexam.filter.FilterPopUpWindow;
import com.ixnevel.mockexam.ui.mockexam.records.MockExamRecordsActivity;
import com.galnerex.mrouter.CoreRouter;
import com.galnerex.mrouter.callback.IRefreshCallback;
import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.mrouter.core.ConfigProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 模考首页
 */
public class MockExamFragment extends BaseFragment implements IRefreshCallback{
    
    /**
     * The category ("type") value of the sprint course.
     */
    public static final  int     ID_SPRINT = 161;
    
    private static final String TAG = "MockExamHomeFragment";
    
    private SToolBar mSToolBar;
    
    private RelativeLayout     mNoNetworkView;
    
    /**
     * Argument key read in initUI to decide whether the toolbar's left (close) view is visible or
     * INVISIBLE.
     */
    protected static final String      BUNDLE_DISPLAY_HOME = "isDisplayHomeAsUpEnabled";
    
    private RecyclerView  mRecyclerView;
    
    private MockExamFreeAlbumAdapter mAdapter;
    
    /**
     * Sent as the "page" request parameter.
     */
    private int mPager = 1;
    
    private LinearLayout mFilterLayout;
    
    private TextView mViewArea;
    
    private TextView mViewCategory;
    
    private TextView mViewGrade;
    
    private TextView mViewStatus;
    
    /**
     * Passes false, so the toolbar's left view stays invisible.
     */
    public static MockExamFragment newInstance() {
        return newInstance(false);
    }
    
    public static MockExamFragment newInstance(boolean isDisplayHomeAsUpEnabled) {
        MockExamFragment mmHomeFragment = new MockExamFragment();
        Bundle           bundle         = new Bundle();
        bundle.putBoolean(BUNDLE_DISPLAY_HOME, isDisplayHomeAsUpEnabled);
        mmHomeFragment.setArguments(bundle);
        return mmHomeFragment;
    }
    
    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable
    Bundle savedInstanceState) {
        // The inflated layout is returned inside a status-bar wrapper view, not on its own.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return StatusBarWrapperView.getWrapperView(getContext(), view);
    }
    
    @Override protected int getFragmentLayoutId() { return R.layout.ssound_fragment_mock_exam;}
    
    @Override protected void setupViews() {
        mSToolBar = (SToolBar) findViewById(R.id.id_mock_exam_tool_bar);
        mNoNetworkView = (RelativeLayout) findViewById(R.id.rv_no_network);
        TextView textFresh = (TextView) findViewById(R.id.text_fresh_homework);
		mFilterLayout = (LinearLayout) findViewById(R.id.id_filter_root);
        // The retry text reruns all of initUI, including the user-info check and the network test.
        textFresh.setOnClickListener((v)->{
            initUI();
        });

		initUI();
    }
    
    /**
     * Runs on every initUI call that passes isCanShow(), looking the filter views up again and
     * reapplying the tinted drawables and listeners.
     */
    private void initFilterItem() {
    	mViewArea = mFilterLayout.findViewById(R.id.id_filter_area);
    	mViewCategory = mFilterLayout.findViewById(R.id.id_filter_category);
		mViewGrade = mFilterLayout.findViewById(R.id.id_filter_grade);
		mViewStatus = mFilterLayout.findViewById(R.id.id_filter_status);

		Drawable drawable = XSResourceUtil.getDrawableCompat(R.drawable.ssound_ic_filter_area);
		XSResourceUtil.setDrawablesTint(drawable,R.color.ssound_colorPrimary);
		XSResourceUtil.setTvDrawables(mViewArea,drawable);

		Drawable drawableDown = XSResourceUtil.getDrawableCompat(R.drawable.ssound_ic_filter_arrow_down);
		XSResourceUtil.setDrawablesTint(drawableDown,R.color.ssound_colorPrimary);
		XSResourceUtil.setTvDrawables(mViewStatus,drawableDown);

		// Area, grade and category all open the category pop-up with their FilterConditionCache
		// id; status opens a separate status pop-up.
		mViewArea.setOnClickListener((view)->showViewFilterPopUpWindow(FilterConditionCache.AREA));
		mViewGrade.setOnClickListener((view)->performViewCategoryClick(FilterConditionCache.GRADE));
		mViewCategory.setOnClickListener((view)->performViewCategoryClick(FilterConditionCache.TYPE));
		mViewStatus.setOnClickListener((view) -> performViewStatusClick());


		// With SWITCH_OPERATION on, the category dot is shown here; event 1 hides it once the
		// sprint type is chosen.
		if(BuildConfigs.SWITCH_OPERATION){
			View dot = findViewById(R.id.id_filter_category_dot);
			dot.setVisibility(View.VISIBLE);
		}
	}

	private void performViewCategoryClick(int selectCondition){
		showViewFilterPopUpWindow(selectCondition);
	}
	private void showViewFilterPopUpWindow(int clickID) {
		FilterPopUpWindow.showFilterCategoryPop(getActivity(),
				mFilterLayout,clickID);

	}
	private void performViewStatusClick() {
		FilterPopUpWindow.showFilterStatusPop(getActivity(),
				mFilterLayout);
	}
	private void updateArea(CharSequence charSequence){
		updateText(mViewArea,charSequence);
	}
	private void updateCategory(CharSequence charSequence){
    	updateText(mViewCategory,charSequence);
	}
	private void updateGrade(CharSequence charSequence){
		updateText(mViewGrade,charSequence);
	}
	private void updateStatus(CharSequence charSequence){
		updateText(mViewStatus,charSequence);
	}
	/**
	 * All four update helpers set their text through this method.
	 */
	private void updateText(TextView textView,CharSequence charSequence){
		textView.setText(charSequence);
	}
    @Override public void onAttach(Context context) {
        super.onAttach(context);
        // The analytics screen event is sent when the fragment attaches, before any view or data
        // exists.
        AnalyticsEventAgent.getInstance().ScreenLabelMock();
    }
// ////////////////////////////////private function/////////////////////////////////////
    
    private void initUI(){
		final AppConfigHelper appConfigHelper = AppConfigHelper.instance();
		// All setup runs inside this callback and only when isCanShow() returns true.
		appConfigHelper.makeSureUserInfoExist((type) -> {
			if(isCanShow()){
				initFilterItem();
				if(XSNetUtils.isNetAvailableFast()){
					mNoNetworkView.setVisibility(View.GONE);
					mSToolBar.getRightView().setVisibility(View.VISIBLE);
					// Without arguments the left view defaults to INVISIBLE.
					boolean isDisplayHomeAsUpEnabled = false;
					Bundle  bundle                   = getArguments();
					if (bundle != null) {
						isDisplayHomeAsUpEnabled = bundle.getBoolean(BUNDLE_DISPLAY_HOME);
					}
					// Registers this fragment so that ConfigProxy refreshes reach onRefresh(),
					// which maps to onRefresh(1); onDestroyView removes it.
					ConfigProxy.getInstance().addRefreshCallback(this);
					mSToolBar.getLeftView()
							.setVisibility(isDisplayHomeAsUpEnabled ? View.VISIBLE : View.INVISIBLE);
					getSwipeRefreshLayout(true, false);
					// Vertical grid with three columns.
					mRecyclerView = getGridLayoutRecyclerView(LinearLayoutManager.VERTICAL, 3, false);
					mAdapter = new MockExamFreeAlbumAdapter(getActivity(), null);
					// Loading more is off, so each request asks for the page held in mPager, which
					// is only ever set to 1.
					mAdapter.openLoadMore(false);
					mRecyclerView.setAdapter(mAdapter);
					setListener();
					// The first load (and the no-network retry's) of the albums and filters.
					onRefresh(0);

				}else {
					mNoNetworkView.setVisibility(View.VISIBLE);
					mSToolBar.getLeftView().setVisibility(View.INVISIBLE);
					mSToolBar.getRightView().setVisibility(View.INVISIBLE);
				}
			}
		});
	}
    
    private void performFilterCache(){
	    // When condition data arrives, the filter bar is shown and its four labels are filled from
	    // the cache. With SWITCH_OPERATION on and the "red_dot" preference false,
	    // mainActivityOperation is also called.
	    FilterConditionCache.getSingleInstance().getConditionData(new XSObserver<MockFilterEntity>() {
		    @Override
		    public void onNext(MockFilterEntity mockFilterEntity) {
			    mFilterLayout.setVisibility(View.VISIBLE);
				updateFilterTxt();
				if(BuildConfigs.SWITCH_OPERATION){
					boolean notNeedOperation = XSSpUtil.getSingleInstance().getBoolean("red_dot");
					if(!notNeedOperation){
						CoreRouter.getInstance().mainActivityOperation();
					}
				}
		    }
	    });
    }
    private void setListener() {
        mSToolBar.getLeftView().setOnClickListener((v) -> {
           FragmentActivity fragmentActivity = getActivity();
           if(fragmentActivity != null){
               fragmentActivity.finish();
           }
        });
    
        mSToolBar.setRightClickListener((v) -> {
            MockExamRecordsActivity.startActivity(getActivity());
        });
        // The clicked position indexes the adapter's current data, and that item's id and vip flag
        // open FreeAlbumActivity.
        mAdapter.setOnRecyclerViewItemClickListener((view, position) -> {
            List<FreeAlbumItemEntity> data = mAdapter.getData();
            FreeAlbumItemEntity       item = data.get(position);
            FreeAlbumActivity.startActivity(getActivity(), item.id, item.vip);
        });
    }
    
    private void updateCity() {
    	mSToolBar.setCenterTxt(MoldTestSPUtilsManager.getInstance(getActivity()).readCurrentCityName());
    }
    
    /**
     * Adds the token, the page and is_vip ("1" for a VIP user, else "0") to the passed map and
     * returns that same map.
     */
    private Map<String, String> getFilterMockExamParams(Map<String,String> param) {
        param.put("access-token", BuildConfigs.getInstance().getAccessToken());
        param.put("page", String.valueOf(mPager));
        param.put("is_vip", BuildConfigs.getInstance().isMockExamVip() ? "1" : "0");
        return param;
    }
    
    private void getFilterList() {
    	getFilterList(false);
	}

    /**
     * Resets to page 1 and shows the refresh spinner before reloading, with no sprint override.
     */
    private void refreshFilter(){
    	mPager = 1;
    	setSwipeRefreshLayoutRefreshState(true);
	    getFilterList();
	}
	@Override
	protected void onRefresh(int refreshState) {
		super.onRefresh(refreshState);

		final AppConfigHelper appConfigHelper = AppConfigHelper.instance();
		appConfigHelper.makeSureUserInfoExist((type) -> {
			if(XSNetUtils.isNetAvailableFast()){
				mPager = 1;
				// Disk conditions are loaded before getFilterList, which builds its request from
				// getFilterParams.
				FilterConditionCache.getSingleInstance().loadDiskCondition();
				getFilterList();
			}else {
				if (mAdapter != null) {
					mAdapter.refreshUIAccordingToTheErrorState(mRefreshState);
				}
				closeSwipeRefreshLayoutRefresh();
			}

			performFilterCache();
		});
	}
    
    public void updateFilterTxt() {
		updateArea(FilterConditionCache.getSingleInstance().getFilterAreaText());
		updateCategory(FilterConditionCache.getSingleInstance().getFilterTypeText());
		updateGrade(FilterConditionCache.getSingleInstance().getFilterGradeText());
		updateStatus(FilterConditionCache.getSingleInstance().getFilterStatusText());
	}
    
    /**
     * The IRefreshCallback entry point reloads with refresh state 1.
     */
    @Override public void onRefresh() {
        onRefresh(1);
    }
    
    @Override public void onEventHandler(EventBusManager.MessageEvent event) {
        switch (event.eventType){
            // Posted by MockExamAddressActivity after a city is chosen.
            case 50100:
                mRefreshState = 2;
                onRefresh(2);
                break;
            case 1:
				mRefreshState = 2;
				// Labels are updated from the cache first, then refreshFilter reloads the list.
				updateFilterTxt();
				refreshFilter();
				if(BuildConfigs.SWITCH_OPERATION){
					// The cached "type" is compared with ID_SPRINT in text form.
					String type = FilterConditionCache.getSingleInstance().getFilterParams().get("type");
					// A cached "type" of "161" equals String.valueOf(161), so "not_operation" is
					// stored and the category dot is hidden. A missing type is a null string and
					// never matches.
					if(TextUtils.equals(type, String.valueOf(ID_SPRINT))){
						XSSpUtil.getSingleInstance().putBoolean("not_operation",true);
						View dot = findViewById(R.id.id_filter_category_dot);
						dot.setVisibility(View.GONE);
					}
				}
		    	break;
            // 冲刺课程运营入口
			case 50110:
				if(BuildConfigs.SWITCH_OPERATION){
					mRefreshState = 2;
					updateFilterTxt();
					// The sprint type is looked up by value 161 among the condition types. When
					// found, it is saved as the selected TYPE condition with its list index,
					// persisted to disk, and its text is shown. getFilterList(true) runs whether
					// or not it was found, so the request always asks for type 161.
					FilterConditionCache.getSingleInstance().getConditionData(new XSObserver<MockFilterEntity>() {
						@Override
						public void onNext(MockFilterEntity mockFilterEntity) {
							mFilterLayout.setVisibility(View.VISIBLE);
							List<MockFilterEntity.TypeBean> type = mockFilterEntity.getType();
							int size = type.size();
							for (int i = 0; i < size; i++) {
								MockFilterEntity.TypeBean typeBean = type.get(i);
								if (typeBean.getValue() == ID_SPRINT) {
									ConditionDetailEntity conditionDetailEntity = new ConditionDetailEntity();
									conditionDetailEntity.id = ID_SPRINT;
									conditionDetailEntity.txt = typeBean.getText();
									conditionDetailEntity.isSelected = true;
									FilterConditionCache.getSingleInstance().saveConditionDetail(FilterConditionCache.TYPE,conditionDetailEntity);
									FilterConditionCache.getSingleInstance().saveSelectConditionDetail(i);
									FilterConditionCache.getSingleInstance().saveDiskCondition();
									updateCategory(typeBean.getText());
									break;
								}
							}
							getFilterList(true);
						}
					});

				}
				break;
            default:
                break;
        }
    }
    
    /**
     * needSprint replaces the "type" parameter after the cached filters, token, page and VIP flag
     * are added.
     */
    private void getFilterList(boolean needSprint) {
        Map<String,String> mapParam = getFilterMockExamParams(FilterConditionCache.getSingleInstance().getFilterParams());
        if(needSprint){
            mapParam.put("type",String.valueOf(ID_SPRINT));
		}
        RetrofitRequestManager<MockExamItemPagerEntity> requestManager = new RetrofitRequestManager<>(
    getActivity());
        requestManager.setSourceObservable(MoldTestRSManager.getInstance().getFilterList(mapParam));
        requestManager.setObserverCallback(new ObserverCallback<MockExamItemPagerEntity>() {
            @Override
            public void onSuccess(MockExamItemPagerEntity data) {
	
	            List<FreeAlbumItemEntity> freeAlbums = data.freeAlbums;
	
	            // A null album list is replaced with an empty one, so the adapter always receives
	            // a list.
	            if(freeAlbums == null) {
		            freeAlbums = new ArrayList<>();
	            }
	                mAdapter.refreshUIAccordingToTheCorrectState(mRefreshState,freeAlbums,
	                mRecyclerView);
    
                // The spinner is closed after both success and failure.
                closeSwipeRefreshLayoutRefresh();
            }
            
            @Override
            public void onFailure(String code, String message, boolean isHttpError) {
                mAdapter.refreshUIAccordingToTheErrorState(mRefreshState);
                closeSwipeRefreshLayoutRefresh();
            }
        });
        requestManager.subscribe();
    }
    
    @Override public void onDestroyView() {
        super.onDestroyView();
		ConfigProxy.getInstance().removeRefreshCallback(this);
		// The filter cache is reset along with the refresh-callback removal, whenever this view is
		// destroyed.
		FilterConditionCache.resetCache();
    }
}
