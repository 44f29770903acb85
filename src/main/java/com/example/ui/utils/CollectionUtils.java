package com.example.ui.utils;

import java.util.Collection;
import java.util.List;

/**
 * Null-safe list checks.
 */
public class CollectionUtils {

    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    /**
     * Whether index is a position of the list.
     */
    public static boolean isInnerOfBounds(List<?> list, int index) {
        return list != null && index >= 0 && index < list.size();
    }
}
