/*
 * The practice tab. setupViews sets up a list whose rows are lesson beans drawn by
 * XSLessonDelegate, then loadLessons requests the student's textbook and fills the list with its
 * lessons. It shows an empty hint when there are zero lessons and a no-network view with a retry
 * button on error. Tapping a lesson stores it in IntentUtils, the same store
 * XSPracticeHelper.showLesson reads a LessonsBean from, and routes to the task-detail path with
 * the practice flag set.
 */
package com.galnerex.practive.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.example.ui.adapterv1.BaseRecyclerAdapter;
import com.example.ui.adapterv1.ItemDataDelegates;
import com.example.ui.adapterv1.MultiItemAdapter;
import com.galnerex.interactive.ui.presenter.XSInteractivePresenter;
import com.galnerex.mrouter.CoreRouter;
import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.practive.R;
import com.galnerex.practive.ui.adapter.XSLessonDelegate;
import com.ixnevel.corelib.core.base.BaseFragment;
import com.ixnevel.corelib.core.network.Api;
import com.ixnevel.corelib.core.network.observer.XSObserver;
import com.ixnevel.corelib.core.network.service.practice.entity.TextBookDetail;
import com.ixnevel.corelib.entity.BaseEntity;
import com.ixnevel.corelib.utils.IntentUtils;
import com.ixnevel.corelib.utils.XSScreenUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

/**
 * 练习页：列出学生课本的各课，点一课进入该课的练习（题型页的练习模式）。
 */
public class XSNPracticeFragment extends BaseFragment {

    private MultiItemAdapter mAdapter;
    private View mNoNetView;
    private TextView mEmptyTv;

    public static XSNPracticeFragment getInstance() {
        // Each call returns a new fragment, so no instance is shared.
        return new XSNPracticeFragment();
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.ssound_fragment_practice;
    }

    @Override
    protected void setupViews() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.id_practice_lesson_rv);
        mNoNetView = findViewById(R.id.rv_no_network);
        mEmptyTv = (TextView) findViewById(R.id.id_practice_empty_tv);
        // The retry text in the no-network view reloads the whole list.
        findViewById(R.id.text_fresh_homework).setOnClickListener(v -> loadLessons());
        HashMap<Class, ItemDataDelegates> delegates = new HashMap<>();
        // Only LessonsBean is registered, so the adapter is set up for lesson rows alone and the
        // click handler casts to it.
        delegates.put(TextBookDetail.LessonsBean.class, new XSLessonDelegate());
        mAdapter = MultiItemAdapter.attach(recyclerView, delegates);
        mAdapter.setItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<Object>() {
            @Override
            public void onClick(View view, BaseRecyclerAdapter.BaseViewHolder holder, Object data, int position) {
                // isFastClick filters out quick repeated taps so one lesson is not opened twice.
                if (!XSScreenUtils.isFastClick()) {
                    openLesson((TextBookDetail.LessonsBean) data);
                }
            }

            @Override
            public void onLongClick(View view, BaseRecyclerAdapter.BaseViewHolder holder, Object data, int position) {
            }
        });
        // The first load starts as soon as the views are set up.
        loadLessons();
    }

    private void loadLessons() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access-token", BuildConfigs.getInstance().getAccessToken());
        Api.instance().getTaskService().getPracticeTextBook(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new XSObserver<BaseEntity<TextBookDetail>>() {
                    @Override
                    public void onNext(BaseEntity<TextBookDetail> entity) {
                        // The reply can arrive after the fragment is detached, and in that case
                        // the views are left alone.
                        if (!isAdded()) {
                            return;
                        }
                        mNoNetView.setVisibility(View.GONE);
                        // A reply without data passes null to setAll.
                        mAdapter.setAll(entity.data == null ? null : entity.data.getLessons());
                        // The empty hint shows whenever the adapter ends up with no items, for
                        // example a textbook with zero lessons.
                        mEmptyTv.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The base error handling runs first, then the no-network view is shown,
                        // but only while the fragment is still attached.
                        super.onError(e);
                        if (isAdded()) {
                            mNoNetView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * 课的各分类交给题型页（练习模式），由它列出分类并打开各练习。
     */
    private void openLesson(TextBookDetail.LessonsBean lesson) {
        // The lesson is handed over through IntentUtils rather than intent extras; only the
        // practice flag travels in the route.
        IntentUtils.getInstance(mActivity).putString(lesson);
        ARouter.getInstance().build(CoreRouter.PATH_TASK_DETAIL)
                .withBoolean(XSInteractivePresenter.EXTRA_IS_PRACTICE, true)
                .navigation(mActivity);
    }
}
