/*
 * Wraps one not-started work record so it can travel in a Parcel and supplies the text for its
 * list row: a fixed state label from resources, the record's title, and its end date formatted
 * into a resource string.
 */
package com.galnerex.task.ui.adapter.unstarted;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixnevel.corelib.core.network.service.task.entity.XSUnFinishAppWorkListEntity;
import com.ixnevel.corelib.utils.XSResourceUtil;
import com.galnerex.task.R;

public class XSUnStartedTaskEntity implements Parcelable {
    private XSUnFinishAppWorkListEntity.NoStartBean.DataBean xsWorkInfoEntity;

    public XSUnStartedTaskEntity(XSUnFinishAppWorkListEntity.NoStartBean.DataBean entity) {
        xsWorkInfoEntity = entity;
    }

    /**
     * Reads back the single field that writeToParcel writes, passing the record class's loader so
     * the nested parcelable can be rebuilt.
     */
    protected XSUnStartedTaskEntity(Parcel in) {
        xsWorkInfoEntity = in.readParcelable(XSUnFinishAppWorkListEntity.NoStartBean.DataBean.class.getClassLoader());
    }

    public static final Creator<XSUnStartedTaskEntity> CREATOR = new Creator<XSUnStartedTaskEntity>() {
        @Override
        public XSUnStartedTaskEntity createFromParcel(Parcel in) {
            return new XSUnStartedTaskEntity(in);
        }

        @Override
        public XSUnStartedTaskEntity[] newArray(int size) {
            return new XSUnStartedTaskEntity[size];
        }
    };

    public String getState() {
        return XSResourceUtil.getString(R.string.ssound_txt_task_not_started);
    }

    public String getTitle() {
        return xsWorkInfoEntity.getAstring();
    }

    public String getEndTime() {
        // The record's end date is substituted as the one argument of the format resource.
        return XSResourceUtil.getString(R.string.ssound_txt_task_job_end_time, xsWorkInfoEntity.getEnd_date());
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(xsWorkInfoEntity, flags);
    }
}
