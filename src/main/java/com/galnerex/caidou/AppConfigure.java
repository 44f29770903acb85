package com.galnerex.caidou;

/**
 * The app's build settings. The hosts themselves come from the base_url setting
 * (assets/server.properties) through BuildConfigs; APP_INFO_URL is a path on that host.
 */
public class AppConfigure {

    public static final String APP_INFO_URL = "app/info";

    public static final String ENV = "local";

    public static String sAppName = "英语作业";
}
