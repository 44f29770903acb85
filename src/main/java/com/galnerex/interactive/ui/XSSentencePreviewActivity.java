package com.galnerex.interactive.ui;

import com.alibaba.android.arouter.facade.annotation.Route;

/**
 * The sentence part's preview: the word preview screen, which shows sentence rows for category 2.
 */
@Route(path = "/interactive/activity_job_task_sentence_preview")
public class XSSentencePreviewActivity extends XSWordPreviewActivity {
}
