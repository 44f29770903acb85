package com.example.ui.adapterv1.defaults;

import com.example.ui.R;

/**
 * The empty row's data: the tip shown.
 */
public class EmptyEntity {
    public int tipsRes = R.string.ssound_string_base_empty_title;
}
