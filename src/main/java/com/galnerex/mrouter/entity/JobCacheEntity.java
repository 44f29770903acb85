package com.galnerex.mrouter.entity;

/**
 * What the task detail hands to an exercise screen (through IntentUtils): the part's data and
 * its answers so far.
 */
public class JobCacheEntity {
    public String resultId;
    public int category;
    public String title;
    public boolean isPractice;
    public String dataJson;
    public String cacheJson;
    public int lastPosition;
    public String fullName;
    public String lessionsId;
    public String unitId;
}
