package com.ixnevel.corelib.core.network.service.task.entity;

/**
 * One phoneme of an evaluated word: its display symbol and its score.
 */
public class XSPhoneScoreEntity {
    public String achar;
    public double score;
}
