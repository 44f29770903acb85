/*
 * Stores the signed-in user's profile as strings in the private "xs_user_info" SharedPreferences
 * file of the application, reached through one shared instance. Every setter goes through put,
 * which turns the value into text with String.valueOf or removes the key when the value is null.
 * Every getter goes through get, which returns null for a missing key. Numbers such as is_vip are
 * therefore parsed back when read, and clear() drops all keys at once.
 */
package com.galnerex.mrouter.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The signed-in user's profile, kept in SharedPreferences ("xs_user_info"). Values whose type the
 * server decides are stored as text.
 */
public class UserInfoConfigs {

    private static final UserInfoConfigs sInstance = new UserInfoConfigs();

    public static UserInfoConfigs getInstance() {
        return sInstance;
    }

    private SharedPreferences sp() {
        // The preferences are looked up on every call from the application that BuildConfigs
        // holds, and this object caches nothing.
        return BuildConfigs.getInstance().getApplication().getSharedPreferences("xs_user_info", Context.MODE_PRIVATE);
    }

    private String get(String key) {
        return sp().getString(key, null);
    }

    private void put(String key, Object value) {
        // A null value removes the key, so a later get returns null rather than the text "null".
        if (value == null) {
            sp().edit().remove(key).apply();
        } else {
            // For example, setIsVip(1) stores "1" and setSchoolId(12) stores "12", and an argument
            // of any type is stored as its toString text.
            sp().edit().putString(key, String.valueOf(value)).apply();
        }
    }

    /** Forgets the user (sign-out). */
    public void clear() {
        // Removes every profile key in one edit, so afterwards all string getters return null and
        // getIsVip returns 0.
        sp().edit().clear().apply();
    }

    public String getId() {
        return get("id");
    }

    public void setId(String id) {
        put("id", id);
    }

    public void setUserId(Object userId) {
        put("user_id", userId);
    }

    public void setMobile(Object mobile) {
        put("mobile", mobile);
    }

    public void setUserName(Object userName) {
        put("username", userName);
    }

    public String getTrueName() {
        return get("truename");
    }

    public void setTrueName(String trueName) {
        put("truename", trueName);
    }

    public void setSex(Object sex) {
        put("sex", sex);
    }

    public String getAvatar() {
        return get("avatar");
    }

    public void setAvatar(String avatar) {
        put("avatar", avatar);
    }

    public void setRole(Object role) {
        put("role", role);
    }

    public int getIsVip() {
        String value = get("is_vip");
        try {
            // An absent, empty or non-numeric value counts as 0, and "1" parses to 1.
            return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean isVip() {
        // Only the exact value 1 means VIP, so a stored "2" gives false.
        return getIsVip() == 1;
    }

    public void setIsVip(int isVip) {
        put("is_vip", isVip);
    }

    public String getVipEndtime() {
        return get("vip_endtime");
    }

    public void setVipEndtime(Object vipEndtime) {
        put("vip_endtime", vipEndtime);
    }

    public String getVipDays() {
        return get("vip_days");
    }

    public void setVipDays(Object vipDays) {
        put("vip_days", vipDays);
    }

    public void setStudentId(String studentId) {
        put("student_id", studentId);
    }

    public void setStudentState(Object studentState) {
        put("student_state", studentState);
    }

    public void setSchoolId(Object schoolId) {
        put("school_id", schoolId);
    }

    public String getSchoolName() {
        return get("school_name");
    }

    public void setSchoolName(Object schoolName) {
        put("school_name", schoolName);
    }

    public String getClassId() {
        return get("class_id");
    }

    public void setClassId(Object classId) {
        put("class_id", classId);
    }

    public String getClassName() {
        return get("class_name");
    }

    public void setClassName(Object className) {
        put("class_name", className);
    }

    public void setGradeId(Object gradeId) {
        put("grade_id", gradeId);
    }

    public void setGradeName(Object gradeName) {
        put("grade_name", gradeName);
    }

    public void setVersionId(Object versionId) {
        put("version_id", versionId);
    }

    public void setPeriod(Object period) {
        put("period", period);
    }

    public void setPeriodName(Object periodName) {
        put("period_name", periodName);
    }
}
