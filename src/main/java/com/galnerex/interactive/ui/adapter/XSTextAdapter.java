package com.galnerex.interactive.ui.adapter;

import com.example.ui.adapterv1.MultiItemAdapter;

/**
 * 课文朗读的段落列表
 */
public class XSTextAdapter extends MultiItemAdapter {
}
