package com.galnerex.interactive.ui;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galnerex.mrouter.CoreRouter;

/**
 * The sentence part's preview: the word preview screen, which shows sentence rows for category 2.
 */
@Route(path = CoreRouter.PATH_SENTENCE_PREVIEW)
public class XSSentencePreviewActivity extends XSWordPreviewActivity {
}
