package com.ixnevel.mockexam.entity.v0.address;

import java.util.List;

/**
 * The regions to pick from, and the student's current choice.
 */
public class ScreeningEntity {
    public CurCondition curCondition;
    public DicCondition dicCondition;

    public static class CurCondition {
        // The ids of the chosen cities.
        public List<String> area;
    }

    public static class DicCondition {
        public List<AreaEntity> area;
    }
}
