/*
 * The UI contract for the network-check list: IUIOption plus showData.
 */
package com.galnerex.interactive.netcheck.view;

import com.ixnevel.corelib.core.base.uioption.IUIOption;

import java.util.List;

public interface NetHelpUIOption extends IUIOption {
    /**
     * 标题（String）与若干 NetHelpEntity。
     */
    void showData(List<Object> list);
}
