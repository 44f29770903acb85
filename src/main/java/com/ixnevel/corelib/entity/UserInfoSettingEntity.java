/*
 * Public fields are filled straight from the server's reply, with no methods or checks. Any field
 * the reply leaves out stays null, or 0 for isVip, which is the only field that is not text.
 */
package com.ixnevel.corelib.entity;

/**
 * The signed-in user as the server sends it (sign-in, user info, set name).
 */
public class UserInfoSettingEntity {

    public String id;
    public String mobile;
    public String username;
    public String truename;
    public String sex;
    public String avatar;
    public String role;
    public int isVip;
    public String vipEndtime;
    public String vipDays;
    public String studentId;
    public String studentState;
    public String schoolId;
    public String schoolName;
    public String classId;
    public String className;
    public String gradeId;
    public String gradeName;
    public String versionId;
    public String period;
    public String periodName;
}
