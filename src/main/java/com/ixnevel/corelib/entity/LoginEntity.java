package com.ixnevel.corelib.entity;

/**
 * The answer to sign-in: the access token and the user it belongs to.
 */
public class LoginEntity {

    public String token;

    public UserInfoSettingEntity user;
}
