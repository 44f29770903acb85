package com.ixnevel.mockexam.entity.v0.address;

/**
 * A city; isSelect is set on the client for the current choice.
 */
public class MockExamAreaEntity {
    public String id;
    public String name;
    public boolean isSelect;
}
