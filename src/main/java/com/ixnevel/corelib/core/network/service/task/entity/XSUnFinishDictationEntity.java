package com.ixnevel.corelib.core.network.service.task.entity;

import com.google.gson.annotations.SerializedName;

/**
 * One word of a dictation part (content.word[] of its data).
 */
public class XSUnFinishDictationEntity {
    public String id;
    @SerializedName("sound_eng_url")
    public String soundEngUrl;
}
