package com.ixnevel.corelib.core.network.service.task.entity;

/**
 * A finished homework record, as XSWorkRecordListDelegate shows it.
 */
public class XSFinishWorkList {

    public static class DataBean {
        // The work's report opens with it.
        public String result_id;
        public String astring;
        public String exaEnddate;
        public String memo;
        public String startDate;
        public String category;
        public int correct_status;
        public String completed;
        public String scoreStatus;
        // Seconds left until the score is ready.
        public int countDown;
        public String score;
        public String pagerId;
    }
}
