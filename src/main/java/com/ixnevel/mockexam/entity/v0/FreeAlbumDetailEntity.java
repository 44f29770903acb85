/*
 * An album's name and its papers; each paper's id, name and created value are handed to the answer
 * page route.
 */
package com.ixnevel.mockexam.entity.v0;

import java.util.List;

/**
 * An album and its papers.
 */
public class FreeAlbumDetailEntity {
    public String name;
    public List<PaperBean> papers;

    public static class PaperBean {
        public String id;
        public String name;
        public String created;
    }
}
