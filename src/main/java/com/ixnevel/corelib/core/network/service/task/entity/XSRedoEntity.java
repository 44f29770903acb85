/*
 * The redo call's data: a single field, result_id.
 */
package com.ixnevel.corelib.core.network.service.task.entity;

/**
 * 重做作业的返回：重置后的作业 id
 */
public class XSRedoEntity {
    public String result_id;
}
