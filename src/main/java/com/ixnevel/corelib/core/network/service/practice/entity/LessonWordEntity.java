package com.ixnevel.corelib.core.network.service.practice.entity;

/**
 * One word or sentence of a practice lesson; its JSON form is an item of a reading part's content[].
 */
public class LessonWordEntity {
    public String id;
    public String astring;
    public String sense;
    public String sense1;
    public String sound_eng_url;
}
