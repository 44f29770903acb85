package com.ixnevel.mockexam.entity.v0;

/**
 * One finished mock exam of the student.
 */
public class MockExamRecordEntity {
    public String id;
    public String title;
    public String score;
    public String date;
}
