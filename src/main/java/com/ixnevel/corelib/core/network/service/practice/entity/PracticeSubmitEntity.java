package com.ixnevel.corelib.core.network.service.practice.entity;

/**
 * The answer to a submit: the record it made, its category, score and teacher's memo.
 */
public class PracticeSubmitEntity {
    public String recordId;
    public String category;
    public String score;
    public String memo;
}
