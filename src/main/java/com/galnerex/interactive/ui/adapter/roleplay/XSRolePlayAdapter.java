package com.galnerex.interactive.ui.adapter.roleplay;

import com.example.ui.adapterv1.MultiItemAdapter;

/**
 * The role-play dialogue list: RolePlayItem rows through RolePlayItemDelegate, with the empty row
 * while no section is loaded.
 */
public class XSRolePlayAdapter extends MultiItemAdapter {
}
