/*
 * Binds one started-but-unfinished homework item. The row shows its position out of the total, the
 * title, the end date, rush and returned badges, and a start button whose text and lock icon
 * depend on VIP status and the item's allow flag. A click opens the mock-exam answer screen when
 * pager_id is not "0", and otherwise opens the task detail screen. A user who is neither VIP nor
 * allowed is sent instead to the VIP centre through payActivityVipCenter. getTextBtn chooses the
 * button label by a fixed order of checks.
 */
package com.galnerex.task.ui.adapter.tasks;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.example.ui.adapterv1.BaseRecyclerAdapter;
import com.example.ui.adapterv1.ItemDataDelegates;
import com.ixnevel.corelib.core.network.service.task.entity.XSUnFinishAppWorkListEntity;
import com.ixnevel.corelib.utils.ToastUtils;
import com.ixnevel.corelib.utils.XSDialogUtils;
import com.ixnevel.corelib.utils.XSResourceUtil;
import com.ixnevel.corelib.utils.XSScreenUtils;
import com.galnerex.mrouter.CoreRouter;
import com.galnerex.mrouter.callback.RouterNavCallback;
import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.mrouter.core.UserInfoConfigs;
import com.galnerex.task.R;

import java.util.List;

public class XSWorkInfoDelegate implements
        ItemDataDelegates<XSUnFinishAppWorkListEntity.StartedBean> {
    @Override
    public int getItemType(List list, int position) {
        return R.layout.ssound_item_task_layout;
    }

    private final int[] screenParams;
    private final int width;

    public XSWorkInfoDelegate() {
        screenParams = XSScreenUtils.getScreenParams();
        // The row width is 85% of the first screen parameter and is fixed once, when the delegate
        // is constructed.
        width = (int) (screenParams[0] * 0.85);
    }

    @Override
    public void handlerWayForItem(XSUnFinishAppWorkListEntity.StartedBean mo,
                                  BaseRecyclerAdapter.BaseViewHolder holder, int position) {
        TextView id_item_task_tv_process =
                holder.getView(R.id.id_item_task_tv_process);
        // The position is shown one-based: for example position 0 with a total of 5 is formatted
        // as item 1 of 5.
        id_item_task_tv_process.setText(XSResourceUtil.getString(
                R.string.ssound_txt_task_job_scroll_process, position + 1,
                mo.total));

        View itemView = holder.getItemView();
        Context context = itemView.getContext();

        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        layoutParams.width = width;
        itemView.setLayoutParams(layoutParams);
        holder.setText(R.id.id_task_tv_title_sub,
                XSResourceUtil.getString(R.string.ssound_txt_task_job_end_time,
                        mo.getEnd_date()));
        holder.setText(R.id.id_task_tv_title, mo.getAstring());

        // Each badge is shown only when its flag is exactly 1, so any other value hides it.
        holder.setVisible(R.id.id_task_iv_rush_job, mo.getIsCui() == 1);
        holder.setVisible(R.id.id_task_iv_back_job, mo.getIs_return() == 1);

        TextView tvBtn = holder.getView(R.id.id_task_tv_start_job);
        // VIP status is read once per bind, and the click lambda captures that value. The row
        // therefore acts on the status from its last bind until it is bound again.
        boolean isVip = UserInfoConfigs.getInstance().isVip();
        // A value of 0 means "no lock icon". A non-VIP user gets the lock drawable id.
        Integer lock = isVip ? 0 : R.drawable.ssound_ic_lock_not_vip;
        // Despite its name, is_lock is true when allow is 1, which means the item is unlocked for
        // this user.
        boolean is_lock = mo.getAllow() == 1;

        // The lock icon appears only for a non-VIP user on an item whose allow flag is not 1.
        // Otherwise the drawable is cleared for the recycled row.
        if (lock != 0 && !is_lock) {
            XSResourceUtil.setTvDrawables(tvBtn, new int[] {lock});
        } else {
            XSResourceUtil.setTvDrawables(tvBtn, new Drawable[] {null});
        }
        tvBtn.setText(getTextBtn(mo, is_lock));
        holder.getView(R.id.id_task_fl_start_job).setOnClickListener(
                v -> {
                    if (isVip || is_lock) {
                        String pager_id = mo.getPager_id();
                        // A pager_id of "0" routes to the task detail screen by id. Any other
                        // value opens the mock-exam answer flow for that paper.
                        if (!TextUtils.equals("0", pager_id)) {

                            CoreRouter.getInstance()
                                    .mockExamActivityAnswerHome(
                                            context, mo.getCreated(),
                                            pager_id, mo.getTask_id(),
                                            mo.getAstring(), true, new RouterNavCallback() {
                                                // Each routing failure shows its own toast: a
                                                // failure means a data-loading problem, a lost route
                                                // means the answer page is not registered, and an
                                                // interrupt means the questions went offline and the
                                                // homework is paused.
                                                @Override
                                                public void onFail(Postcard postcard, Throwable e) {
                                                    super.onFail(postcard, e);
                                                    ToastUtils.showShort("数据载入有问题");
                                                }

                                                @Override
                                                public void onLost(Postcard postcard) {
                                                    super.onLost(postcard);
                                                    //没添加
                                                    ToastUtils.showShort("未添加作业答卷页面");
                                                }

                                                @Override
                                                public void onInterrupt(Postcard postcard) {
                                                    super.onInterrupt(postcard);
                                                    ToastUtils.showShort("试题已下线，作业暂停");
                                                }
                                            });

                        } else {
                            CoreRouter.getInstance().jumpToTaskDetail(
                                    mo.getId());
                        }
                    } else {
                        payActivityVipCenter(context);
                    }
                });
    }

    private void payActivityVipCenter(Context context) {
        // With the pay flag on, the app routes to the VIP centre. If that route is lost, a
        // registered pay callback runs, and if none is registered a toast is shown.
        if (BuildConfigs.getInstance().isTopay()) {
            CoreRouter.getInstance().payActivityVipCenter(context,
                    new RouterNavCallback() {
                        @Override
                        public void onLost(Postcard postcard) {
                            super.onLost(postcard);
                            if (BuildConfigs.getInstance()
                                    .getPayActivityCallback() != null) {
                                BuildConfigs.getInstance()
                                        .getPayActivityCallback()
                                        .payActivityCallback();
                            } else {
                                ToastUtils.showShort("未添加支付页面");
                            }
                        }
                    });
        } else {
            // This cast requires the item view's context to be an Activity; any other context
            // throws ClassCastException.
            XSDialogUtils.showVipDialog((Activity) context);
        }
    }

    /**
     * @param is_lock true无锁，false 有锁
     */
    private String getTextBtn(XSUnFinishAppWorkListEntity.StartedBean mo,
                              boolean is_lock) {
        String btnStr;
        // The label is chosen by priority. A locked non-VIP row shows the upgrade text. Otherwise
        // a past-due item shows the fix-up text, a returned item shows the redo text, and anything
        // else shows start.
        if (!UserInfoConfigs.getInstance().isVip() && !is_lock) {
            btnStr = "升级VIP做作业";
        } else {
            if (mo.getPast_due() == 1) {
                // 已经过期了
                btnStr =
                        XSResourceUtil.getString(R.string.ssound_txt_task_fix_up_job);
            } else {
                if (mo.getIs_return() == 1) {
                    btnStr =
                            XSResourceUtil.getString(R.string.ssound_txt_task_redo_job_train);
                } else {
                    btnStr =
                            XSResourceUtil.getString(R.string.ssound_txt_task_start_job);
                }
            }
        }
        return btnStr;
    }

}
