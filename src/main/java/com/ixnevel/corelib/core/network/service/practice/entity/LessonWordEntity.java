package com.ixnevel.corelib.core.network.service.practice.entity;

import com.ixnevel.corelib.core.network.service.task.entity.XSUnFinishWordEntity;

/**
 * One word or sentence of a practice lesson; its JSON form is an item of a reading part's content[].
 */
public class LessonWordEntity extends XSUnFinishWordEntity {
}
