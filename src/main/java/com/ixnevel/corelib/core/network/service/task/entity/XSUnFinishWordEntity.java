package com.ixnevel.corelib.core.network.service.task.entity;

import com.google.gson.annotations.SerializedName;

/**
 * One word or sentence of a reading part (content[] of its data).
 */
public class XSUnFinishWordEntity {
    public String id;
    public String astring;
    public String sense;
    public String sense1;
    @SerializedName("sound_eng_url")
    public String soundEngUrl;
}
