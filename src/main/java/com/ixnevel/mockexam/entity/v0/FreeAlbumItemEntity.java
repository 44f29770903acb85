package com.ixnevel.mockexam.entity.v0;

/**
 * One album of mock exam papers on the mock exam tab.
 */
public class FreeAlbumItemEntity {
    public String id;
    public String name;
    // 1: the album is for VIP students.
    public int vip;
    public int count;
}
