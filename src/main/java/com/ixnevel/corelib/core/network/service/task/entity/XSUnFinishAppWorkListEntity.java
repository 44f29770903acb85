/*
 * Model of the unfinished list. Started works come as flat beans. Works not yet started are
 * grouped by start date, and their items implement Parcelable so they can be written to a Parcel.
 */
package com.ixnevel.corelib.core.network.service.task.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The student's unfinished homework: started works and works whose start date is still ahead.
 */
public class XSUnFinishAppWorkListEntity {
    private List<StartedBean> started;
    private List<NoStartBean> no_start;

    public List<StartedBean> getStarted() {
        return started;
    }

    public List<NoStartBean> getNo_start() {
        return no_start;
    }

    public static class StartedBean {
        // Set on the client: the number of started works and this bean's index among them.
        public int total;
        public int curr;

        private String id;
        private String task_id;
        private String pager_id;
        private String created;
        private String astring;
        private String end_date;
        /**
         * These int flags default to 0 when the JSON omits them.
         */
        private int isCui;
        private int is_return;
        private int allow;
        private int past_due;

        public String getId() {
            return id;
        }

        public String getTask_id() {
            return task_id;
        }

        public String getPager_id() {
            return pager_id;
        }

        public String getCreated() {
            return created;
        }

        public String getAstring() {
            return astring;
        }

        public String getEnd_date() {
            return end_date;
        }

        public int getIsCui() {
            return isCui;
        }

        public int getIs_return() {
            return is_return;
        }

        public int getAllow() {
            return allow;
        }

        public int getPast_due() {
            return past_due;
        }
    }

    /**
     * The works that open on one start date.
     */
    public static class NoStartBean {
        private String start_date;
        private List<DataBean> data;

        public String getStart_date() {
            return start_date;
        }

        public List<DataBean> getData() {
            return data;
        }

        /**
         * Only astring and end_date exist, so these two strings are all that a parcel carries.
         */
        public static class DataBean implements Parcelable {
            private String astring;
            private String end_date;

            /**
             * Reads in the order writeToParcel writes, astring then end_date. Changing one order
             * without the other swaps the two values.
             */
            protected DataBean(Parcel in) {
                astring = in.readString();
                end_date = in.readString();
            }

            /**
             * Android looks up this public static field by the name CREATOR when unparcelling, so
             * neither the name nor the modifiers can change.
             */
            public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
                @Override
                public DataBean createFromParcel(Parcel in) {
                    return new DataBean(in);
                }

                @Override
                public DataBean[] newArray(int size) {
                    // Returns an array of nulls of the given size for the framework to fill.
                    return new DataBean[size];
                }
            };

            public String getAstring() {
                return astring;
            }

            public String getEnd_date() {
                return end_date;
            }

            @Override
            public int describeContents() {
                // 0, since the parcel holds only strings and no file descriptors.
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // The order must match the Parcel constructor.
                dest.writeString(astring);
                dest.writeString(end_date);
            }
        }
    }
}
