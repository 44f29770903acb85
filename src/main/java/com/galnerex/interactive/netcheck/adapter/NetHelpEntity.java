/*
 * A plain holder for one help row: two drawable resource ids and two strings, filled through
 * createEntity.
 */
package com.galnerex.interactive.netcheck.adapter;

import android.support.annotation.DrawableRes;

/**
 * 网络检测的一条：当前情况（图标、文字）与建议（图标、文字）。
 */
public class NetHelpEntity {
    @DrawableRes
    public int iconRes;
    @DrawableRes
    public int posIconRes;
    public String situation;
    public String advice;

    /**
     * Copies the four arguments as given; nothing is checked, so null strings or 0 ids pass
     * through.
     */
    public static NetHelpEntity createEntity(int iconRes, int posIconRes, String situation, String advice) {
        NetHelpEntity entity = new NetHelpEntity();
        entity.iconRes = iconRes;
        entity.posIconRes = posIconRes;
        entity.situation = situation;
        entity.advice = advice;
        return entity;
    }
}
