/*
 * Builds the fixed content of the network-help screen: a heading string followed by four entries,
 * each pairing two drawables with a network situation and the advice for it. The finished list
 * goes to the view only while it is attached.
 */
package com.galnerex.interactive.netcheck.presenter;

import com.ixnevel.corelib.core.base.XSCommonPresenter;
import com.ixnevel.corelib.utils.XSResourceUtil;
import com.galnerex.interactive.R;
import com.galnerex.interactive.netcheck.adapter.NetHelpEntity;
import com.galnerex.interactive.netcheck.view.NetHelpUIOption;

import java.util.ArrayList;
import java.util.List;

public class NetHelpPresenter extends XSCommonPresenter<NetHelpUIOption> {

    public void formatData() {
        // The list is typed as Object because it mixes one plain String heading with NetHelpEntity
        // items, and the heading stays first.
        List<Object> list = new ArrayList<>();
        list.add(XSResourceUtil.getString(R.string.ssound_txt_solve_net));
        list.add(NetHelpEntity.createEntity(R.drawable.ssound_ic_net_help_0,
                R.drawable.ssound_ic_net_help_pos_0, "当前使用的是Wi-Fi", "请先关闭Wi-Fi，尝试切换到4G网络"));
        list.add(NetHelpEntity.createEntity(R.drawable.ssound_ic_net_help_1,
                R.drawable.ssound_ic_net_help_pos_1, "当前使用的是移动网络", "请尝试关闭移动网络后再次打开"));
        list.add(NetHelpEntity.createEntity(R.drawable.ssound_ic_net_help_2,
                R.drawable.ssound_ic_net_help_pos_2, "当前场所信号弱", "请移动到信号较好的场所后再次尝试"));
        list.add(NetHelpEntity.createEntity(R.drawable.ssound_ic_net_help_3,
                R.drawable.ssound_ic_net_help_pos_3, "关闭或重启", "请关闭应用或重启手机后再试"));

        // If the view has already detached, the built list is dropped.
        if (isAttached()) {
            mUIOption.showData(list);
        }
    }
}
