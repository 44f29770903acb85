/*
 * A network-check help screen: a toolbar with a back action over a RecyclerView whose rows are
 * either title strings or NetHelpEntity items. onInitView registers one delegate per row class
 * with MultiItemAdapter. getData asks mCoreHandler to formatData, and the list arrives through
 * showData, which hands it all to the adapter.
 */
package com.galnerex.interactive.netcheck;

import android.support.v7.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.example.ui.adapterv1.ItemDataDelegates;
import com.example.ui.adapterv1.MultiItemAdapter;
import com.example.ui.widget.toolbar.SToolBar;
import com.ixnevel.corelib.core.base.XSBaseActivity;
import com.ixnevel.corelib.core.base.uioption.IUIOption;
import com.galnerex.interactive.R;
import com.galnerex.interactive.netcheck.adapter.NetHelpDelegate;
import com.galnerex.interactive.netcheck.adapter.NetHelpEntity;
import com.galnerex.interactive.netcheck.adapter.NetHelpTitleDelegate;
import com.galnerex.interactive.netcheck.presenter.NetHelpPresenter;
import com.galnerex.interactive.netcheck.view.NetHelpUIOption;
import com.galnerex.mrouter.CoreRouter;

import java.util.HashMap;
import java.util.List;

/**
 * 网络检测页（评测网络异常的对话框“查看网络检测”打开）。
 */
@Route(path = CoreRouter.PATH_NET_CHECK)
public class NetHelpActivity extends XSBaseActivity<NetHelpPresenter> implements NetHelpUIOption {

    private MultiItemAdapter mAdapter;

    @Override
    public int getLayoutID() {
        return R.layout.ssound_activity_net_help;
    }

    @Override
    public NetHelpPresenter getPresenter() {
        return new NetHelpPresenter();
    }

    @Override
    public IUIOption getUIOperational() {
        // The activity is its own IUIOption, the NetHelpUIOption whose showData receives the list.
        return this;
    }

    @Override
    public void onInitView() {
        SToolBar toolBar = findViewById(R.id.sToolBar);
        toolBar.setCenterTxt(getString(R.string.ssound_txt_net_check_title));
        toolBar.setLeftClickListener(v -> finish());
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // Rows are matched to delegates by the class of each list element: a String gives a title
        // row, a NetHelpEntity a help row, and any other class has no delegate in this map.
        HashMap<Class, ItemDataDelegates> delegates = new HashMap<>();
        delegates.put(String.class, new NetHelpTitleDelegate());
        delegates.put(NetHelpEntity.class, new NetHelpDelegate());
        // mAdapter exists only from here on, so showData must come after onInitView.
        mAdapter = MultiItemAdapter.attach(recyclerView, delegates);
    }

    @Override
    public void onInitListener() {
    }

    @Override
    public void getData() {
        mCoreHandler.formatData();
    }

    @Override
    public void showData(List<Object> list) {
        // The whole list goes to the adapter in one call; titles and items keep the order they
        // were given in.
        mAdapter.setAll(list);
    }
}
