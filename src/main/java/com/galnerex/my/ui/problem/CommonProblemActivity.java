/*
 * Opens the shared browser screen on the common-problems address from H5PathUtils; the only thing
 * it changes from BrowserActivity is the URL that getUrl returns.
 */
package com.galnerex.my.ui.problem;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galnerex.mrouter.CoreRouter;
import com.ixnevel.h5.ui.BrowserActivity;
import com.ixnevel.h5.utils.H5PathUtils;

/**
 * 常见问题: the browser on the server's common-problems page.
 */
@Route(path = CoreRouter.PATH_COMMON_PROBLEM)
public class CommonProblemActivity extends BrowserActivity {

    @Override
    protected String getUrl() {
        return H5PathUtils.h5CommonProblem();
    }
}
