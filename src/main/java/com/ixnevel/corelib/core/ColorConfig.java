package com.ixnevel.corelib.core;

/**
 * HTML colour formats (one %s each) for evaluated text: red under 60, green under 85, blue
 * above, gray for brackets. The same colours as ssound_color_answer_grade_1/2/3.
 */
public class ColorConfig {
    public static String mRedFormat = "<font color='#F5474B'>%s</font>";
    public static String mGreenFormat = "<font color='#2EB872'>%s</font>";
    public static String mBlueFormat = "<font color='#3D8BF2'>%s</font>";
    public static String mGrayFormat = "<font color='#999999'>%s</font>";
}
