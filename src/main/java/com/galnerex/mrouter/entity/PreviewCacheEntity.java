package com.galnerex.mrouter.entity;

/**
 * What an exercise screen hands to its preview (through IntentUtils): the part's data and the
 * answers given.
 */
public class PreviewCacheEntity {
    public String resultId;
    public int category;
    public String title;
    public String dataJson;
    public String cacheJson;
    public String fullName;
    public String lessionsId;
    public String unitId;
    public String startDate;
}
