/*
 * The homework tab is the view for XSTaskPresenter, which setupViews attaches before it builds two
 * lists. The first is a horizontal paging list of started works, which can instead show the
 * no-class card or an empty layout. The second lists finished works, and tapping one opens its
 * report. Loads start from onResume while the tab is visible, from onHiddenChanged when it is
 * shown, and from pull to refresh. The presenter answers through the show methods below, which
 * fill the two lists and the text of works not yet started. They also set the tip of the one
 * shared empty entity before the adapter redraws.
 */
package com.galnerex.task.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.example.ui.adapterv1.BaseRecyclerAdapter;
import com.example.ui.adapterv1.ItemDataDelegates;
import com.example.ui.adapterv1.MultiItemAdapter;
import com.example.ui.adapterv1.defaults.EmptyEntity;
import com.example.ui.adapterv1.layout.WrapperLinerLayoutManager;
import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.mrouter.CoreRouter;
import com.galnerex.task.R;
import com.galnerex.task.ui.adapter.XSWorkRecordListDelegate;
import com.galnerex.task.ui.adapter.tasks.TaskEmptyDelegate;
import com.galnerex.task.ui.adapter.tasks.XSTaskAdapter;
import com.galnerex.task.ui.adapter.tasks.XSWorkInfoDelegate;
import com.galnerex.task.ui.adapter.unstarted.XSUnStartedTaskEntity;
import com.galnerex.task.ui.presenter.XSTaskPresenter;
import com.galnerex.task.ui.view.XSTaskUIOption;
import com.ixnevel.corelib.core.base.BaseFragment;
import com.ixnevel.corelib.core.network.service.task.entity.XSFinishWorkList;
import com.ixnevel.corelib.core.network.service.task.entity.XSUnFinishAppWorkListEntity;

import java.util.HashMap;
import java.util.List;

/**
 * The homework tab: the unfinished works as cards side by side, the works still to come below
 * them, then the finished works; the add-class card for a student without a class; pull to refresh.
 */
public class XSTaskFragment extends BaseFragment implements XSTaskUIOption {

    /**
     * Created with the fragment, attached in setupViews and detached in onDestroyView; in between
     * it calls back through the XSTaskUIOption methods this fragment implements.
     */
    private final XSTaskPresenter mPresenter = new XSTaskPresenter();
    private XSTaskAdapter mAdapter;
    /**
     * The single entity behind the empty layout; its tipsRes switches between the no-work and
     * load-error texts and must be set before the adapter redraws.
     */
    private EmptyEntity mEmptyEntity;
    /**
     * Hidden by showAllTasksView and showNoClassView; only showHasUnStartedView makes it visible.
     */
    private TextView mUnStartedView;
    private MultiItemAdapter mFinishAdapter;

    public static XSTaskFragment getInstance() {
        return new XSTaskFragment();
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.tasks_fragment_task;
    }

    @Override
    protected void setupViews() {
        mPresenter.attach(this);
        ((TextView) findViewById(R.id.tasks_title)).setText(BuildConfigs.getInstance().getHomeWorkText());
        mUnStartedView = (TextView) findViewById(R.id.tasks_unstarted);
        // Sets up the base fragment's swipe-refresh layout, whose spinner
        // closeSwipeRefreshLayoutRefresh later ends.
        getSwipeRefreshLayout(true, false);

        // The cards' rows cast their context to an Activity, so the list is made with the activity.
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.ssound_base_recycler_view);
        WrapperLinerLayoutManager layoutManager = new WrapperLinerLayoutManager(mActivity);
        // Horizontal with a PagerSnapHelper, so the cards scroll side by side and snap one card at
        // a time into place.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        new PagerSnapHelper().attachToRecyclerView(recyclerView);

        mAdapter = new XSTaskAdapter();
        // Delegates are keyed by item class: StartedBean rows draw as work cards, and the
        // NoClassEntity put in by showNoClass draws as the add-class card.
        HashMap<Class, ItemDataDelegates> delegates = new HashMap<>();
        delegates.put(XSUnFinishAppWorkListEntity.StartedBean.class, new XSWorkInfoDelegate());
        delegates.put(XSTaskAdapter.NoClassEntity.class, new XSTaskAdapter.NoClassDelegate());
        mAdapter.addItemDelegate(delegates);
        mEmptyEntity = new EmptyEntity();
        mEmptyEntity.tipsRes = R.string.tasks_no_work;
        // The empty layout reads mEmptyEntity, so a changed tipsRes shows the next time the empty
        // layout is drawn.
        mAdapter.setEmptyLayout(Pair.create(mEmptyEntity, new TaskEmptyDelegate()));
        recyclerView.setAdapter(mAdapter);

        // The finished works below, each opening its report.
        HashMap<Class, ItemDataDelegates> finishDelegates = new HashMap<>();
        finishDelegates.put(XSFinishWorkList.DataBean.class, new XSWorkRecordListDelegate());
        mFinishAdapter = MultiItemAdapter.attach((RecyclerView) findViewById(R.id.tasks_finished), finishDelegates);
        mFinishAdapter.setItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<Object>() {
            @Override
            public void onClick(View view, BaseRecyclerAdapter.BaseViewHolder holder, Object data, int position) {
                // The cast holds because DataBean is the only class given a delegate in this list;
                // result_id selects the report to open.
                CoreRouter.getInstance().jumpToTaskRecordDetail(((XSFinishWorkList.DataBean) data).result_id);
            }

            @Override
            public void onLongClick(View view, BaseRecyclerAdapter.BaseViewHolder holder, Object data, int position) {
            }
        });
    }

    // The list loads each time the tab shows: on opening, back from another screen (a class
    // joined, a work done) and on switching to the tab.
    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs while another tab hides this fragment; that case is skipped, and
        // onHiddenChanged loads once the tab shows.
        if (!isHidden()) {
            mPresenter.getData();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            mPresenter.getData();
        }
    }

    @Override
    protected void onRefresh(int refreshState) {
        super.onRefresh(refreshState);
        // A pull asks the presenter for fresh data; showRefreshComplete or showNoClassView closes
        // the spinner.
        mPresenter.refreshData();
    }

    @Override
    public void onDestroyView() {
        // Detached before the views go, so the presenter's answers stop reaching views being
        // destroyed.
        mPresenter.deAttach();
        super.onDestroyView();
    }

    @Override
    public void showHasUnStartedView(List<XSUnFinishAppWorkListEntity.NoStartBean> noStartBeen) {
        // Builds one multi-line text: the title, then per date group a date line and one line per
        // work as title, state, end time; one group of two works gives four lines.
        StringBuilder text = new StringBuilder(getString(R.string.tasks_unstarted_title));
        for (XSUnFinishAppWorkListEntity.NoStartBean noStartBean : noStartBeen) {
            // A group with no data list is skipped whole, its date line included.
            if (noStartBean.getData() == null) {
                continue;
            }
            text.append('\n').append(getString(R.string.tasks_unstarted_date, noStartBean.getStart_date()));
            for (XSUnFinishAppWorkListEntity.NoStartBean.DataBean dataBean : noStartBean.getData()) {
                XSUnStartedTaskEntity entity = new XSUnStartedTaskEntity(dataBean);
                text.append('\n').append(entity.getTitle()).append("  ").append(entity.getState())
                        .append("  ").append(entity.getEndTime());
            }
        }
        mUnStartedView.setText(text);
        mUnStartedView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNoWorksView() {
        // Reset first because showLoadDataError may have left the error tip; clearing leaves the
        // adapter empty so the no-work tip shows.
        mEmptyEntity.tipsRes = R.string.tasks_no_work;
        mAdapter.clear();
    }

    @Override
    public void showLoadDataError() {
        // Cards already shown stay; an empty list tells of the failure.
        if (mAdapter.isEmptyData()) {
            // Set before normalState so the empty layout it draws reads the error text.
            mEmptyEntity.tipsRes = R.string.tasks_load_error;
            mAdapter.normalState();
        }
    }

    @Override
    public void showRefreshComplete() {
        closeSwipeRefreshLayoutRefresh();
    }

    @Override
    public void showNoClassView() {
        mUnStartedView.setVisibility(View.GONE);
        mAdapter.showNoClass();
        // Besides the add-class card, ends any running pull-to-refresh spinner.
        closeSwipeRefreshLayoutRefresh();
    }

    @Override
    public void showFinishWorksView(List<XSFinishWorkList.DataBean> finishWorks) {
        // Replaces the whole finished list with the presenter's answer.
        mFinishAdapter.setAll(finishWorks);
    }

    @Override
    public void showAllTasksView(List<XSUnFinishAppWorkListEntity.StartedBean> startedBeen) {
        // The works still to come are shown again only if the answer has some.
        mUnStartedView.setVisibility(View.GONE);
        // Null or empty goes to showNoWorksView, which clears the cards so the empty layout with
        // the no-work tip shows.
        if (startedBeen == null || startedBeen.isEmpty()) {
            showNoWorksView();
        } else {
            mAdapter.setAll(startedBeen);
        }
    }
}
