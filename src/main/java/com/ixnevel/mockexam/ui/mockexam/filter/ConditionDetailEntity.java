package com.ixnevel.mockexam.ui.mockexam.filter;

/**
 * One chosen filter condition: its value (sent to the server) and its label.
 */
public class ConditionDetailEntity {
    public int id;
    public String txt;
    public boolean isSelected;
}
