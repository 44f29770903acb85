package com.ixnevel.mockexam.entity.v0;

import java.util.List;

/**
 * The albums that match the mock exam filters.
 */
public class MockExamItemPagerEntity {
    public List<FreeAlbumItemEntity> freeAlbums;
}
