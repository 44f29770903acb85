package com.galnerex.interactive.ui.adapter;

import java.util.List;

/**
 * The task detail: its title and one row per part.
 */
public class XSInteractiveEntity {
    public String title;
    public List<XSInteractiveItemEntity> list;
}
