/*
 * Shows the network check dialog over a bare Activity, taps "查看网络检测" (view network check), and
 * checks that the NetHelpActivity which opens lists the Wi-Fi and restart advice.
 */
package com.galnerex.interactive;

import android.app.Activity;

import com.galnerex.caidou.AppTestSupport;
import com.galnerex.interactive.netcheck.NetHelpActivity;
import com.ixnevel.corelib.utils.XSDialogUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertTrue;

/**
 * The screen size qualifier fixes the window the visible-text check runs in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class NetHelpActivityTest {

    @Test
    public void networkDialogOpensTheCheckPage() {
        Activity exercise = Robolectric.buildActivity(Activity.class).setup().get();
        XSDialogUtils.showNetCheckDialog(exercise);
        // click returns true only when a TextView with that text is found and its tap is handled.
        assertTrue(InteractiveTestSupport.click(InteractiveTestSupport.latestDialog().getWindow().getDecorView(), "查看网络检测"));
        NetHelpActivity page = AppTestSupport.next(NetHelpActivity.class);
        // The message argument prints the texts actually shown if any are missing.
        assertTrue(AppTestSupport.visibleTexts(page).toString(), AppTestSupport.visibleTexts(page).containsAll(Arrays.asList("网络检测",
                "网络不稳定时，可以按下面的方法尝试解决：", "当前使用的是Wi-Fi", "请先关闭Wi-Fi，尝试切换到4G网络",
                "关闭或重启", "请关闭应用或重启手机后再试")));
    }
}
