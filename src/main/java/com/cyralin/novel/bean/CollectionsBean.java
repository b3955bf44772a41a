/*
 * Both fields are read-only; insert is false unless the reply sets it.
 */
package com.cyralin.novel.bean;

/**
 * Reply of the shelf collection update: the new collection session and whether books were added.
 */
public class CollectionsBean extends BaseBean {
    private String backhaul;
    private boolean insert;

    public String getBackhaul() {
        return backhaul;
    }

    public boolean isInsert() {
        return insert;
    }
}
