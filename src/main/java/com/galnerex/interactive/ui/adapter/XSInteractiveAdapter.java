package com.galnerex.interactive.ui.adapter;

import com.example.ui.adapterv1.MultiItemAdapter;

/**
 * The task detail's list of parts.
 */
public class XSInteractiveAdapter extends MultiItemAdapter {
}
