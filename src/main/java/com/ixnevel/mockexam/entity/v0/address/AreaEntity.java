package com.ixnevel.mockexam.entity.v0.address;

import java.util.List;

/**
 * A province and its cities.
 */
public class AreaEntity {
    public String name;
    public List<MockExamAreaEntity> citys;
}
