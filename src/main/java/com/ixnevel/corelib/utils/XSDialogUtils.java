/*
 * Builds and shows the app's shared prompt dialogs: homework redo and deletion notices,
 * unpublished answers, network trouble, recording and playback failures, missing permissions and
 * VIP expiry. Every method is static and keeps no state of its own. Most of them fill a builder
 * from XSDialogHelper with a title, a description and button listeners, then create and show it at
 * once. Button handlers navigate through CoreRouter, post events through EventBusManager or open
 * system settings. Flags from BuildConfigs and UserInfoConfigs are read fresh on each call, and
 * the delete and re-evaluation methods hand the dialog or builder back to the caller.
 */
package com.ixnevel.corelib.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.Postcard;
import com.example.ui.widget.dialog.XSDialog;
import com.example.ui.widget.dialog.XSDialogHelper;
import com.ixnevel.corelib.R;
import com.ixnevel.corelib.core.EventBusManager;
import com.galnerex.mrouter.CoreRouter;
import com.galnerex.mrouter.callback.RouterNavCallback;
import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.mrouter.core.UserInfoConfigs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：公共dialog的封装类
 */

public class XSDialogUtils {

    /**
     * Dialog作业需重做
     *
     * @param activity Activity
     * @param value    result
     */
    public static void showWorkRedoDialog(final Activity activity, String value) {
        // value must be JSON text holding a "data" object; if it is not JSON or "data" is missing,
        // a JSONException is thrown and no dialog appears.
        try {
            JSONObject obj = new JSONObject(value);
            JSONObject data = obj.getJSONObject("data");
            // optString yields an empty string when result_id is absent, so the dialog still shows
            // and the jump receives an empty id.
            final String resultId = data.optString("result_id");
            XSDialogHelper.createErrorDialog(activity)
                    .setMsgTitle("本次作业未达到老师要求")
                    .setMsgDesc("已自动退回需重做")
                    .setPositiveButtonClickListener((dialog, which) -> {
                        // Order on confirm: dismiss, open the task detail for resultId with the
                        // fixed continue flag, then post event code 23 for any subscribers.
                        dialog.dismiss();
                        CoreRouter.getInstance().jumpToTaskDetail(resultId, "xs_parcelable_role_play_cmd_continue_value_1");
                        EventBusManager.getInstance().post(new EventBusManager.MessageEvent(23));
                    })
                    .setPositiveButtonText(R.string.ssound_txt_mock_exam_repeat)
                    .create().show();
        } catch (JSONException e) {
            // A malformed payload is only logged, so the caller gets no sign that nothing was
            // shown.
            e.printStackTrace();
        }
    }

    /**
     * 答案尚未公布的dialog
     *
     * @param activity Activity
     * @param value    value
     */
    public static void showNotLookWorkDetailDialog(final Context activity, String value) {
        // value is placed verbatim before the fixed suffix, so the caller must pass an already
        // formatted time; a null value shows as the text "null".
        XSDialogHelper.createErrorDialog(activity)
                .setMsgTitle("答案尚未公布")
                .setMsgDesc(value + " 后可查看答案")
                .setPositiveButtonClickListener((dialog, which) ->
                        dialog.dismiss())
                .setPositiveButtonText(R.string.ssound_txt_know)
                .create().show();
    }

    /**
     * 重做作业的dialog
     *
     * @param require    要求得分
     * @param redoNumber 最大重做次数
     */
    public static void showWorkRequireDialog(Activity activity, String require, String redoNumber) {
        // require and redoNumber are spliced into the title and description as given, with no
        // numeric check.
        XSDialogHelper.createErrorDialog(activity)
                .setMsgTitle("本次作业老师要求必须达到" + require + "分")
                .setMsgDesc("最多重做" + redoNumber + "次")
                .setPositiveButtonClickListener((dialog, which) -> dialog.dismiss())
                .setPositiveButtonText(R.string.ssound_txt_know)
                .create().show();
    }

    /**
     * 删除口语截图的dialog
     *
     * @param activity Activity
     */
    public static void showDeletePicDialog(final Activity activity) {
        // Confirming dismisses the dialog and then finishes the passed activity; cancelling only
        // dismisses. No files are touched here.
        XSDialogHelper.createErrorDialog(activity)
                .setMsgTitle("是否清空所有作答截图")
                .setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finish();
                    }
                })
                .setPositiveButtonText(R.string.ssound_txt_down_ok)
                .setNegativeButtonClickListener((dialog, which) -> dialog.dismiss())
                .setNegativeButtonText(R.string.ssound_txt_down_no)
                .create().show();

    }

    /**
     * 作业被删除的dialog
     *
     * @param activity Activity
     * @return XSDialog
     */
    public static XSDialog showWorkDeleteDialog(final Activity activity) {
        // Passes an empty sub-description, which the module-mode branch replaces with its own
        // fixed text anyway.
        return showWorkDeleteDialog(activity, "本次作业已被老师删除", "");
    }

    /**
     * Same dialog as above, with a title that covers both deletion and return for redo.
     */
    public static XSDialog showWorkDeleteDialogForRedo(final Activity activity) {
        return showWorkDeleteDialog(activity, "作业被老师删除或者退回", "");
    }

    /**
     * mockExam
     *
     * @param activity Activity
     * @param title    title
     * @return XSDialog
     */
    public static XSDialog showWorkDeleteDialogForMock(final Activity activity, String title) {
        // The caller supplies the title, and a fixed deleted-by-teacher text becomes the
        // description.
        return showWorkDeleteDialog(activity, title, "已被老师删除");
    }

    /**
     * mock && redoExam
     *
     * @param activity   Activity
     * @param msgTitle   msgTitle
     * @param msgSubDesc msgSubDesc
     * @return the shown dialog, or null if activity is null
     */
    public static XSDialog showWorkDeleteDialog(final Activity activity, String msgTitle, String msgSubDesc) {
        // A null activity returns null before any config is read, so callers must null-check the
        // result.
        if (activity == null) {
            return null;
        }
        // The module flag picks one of two dialogs. In module mode the user is only told to exit.
        // Otherwise the button leads back to the home list.
        boolean module = BuildConfigs.getInstance().isIsModule();
        XSDialog create = null;

        //独立模式
        if (module) {
            // In module mode msgSubDesc is ignored in favour of fixed exit text, and the button
            // only dismisses, leaving navigation to the user.
            create = XSDialogHelper.createErrorDialog(activity)
                    .setMsgTitle(msgTitle)
                    .setMsgDesc("请退出当前作业")
                    .setPositiveButtonClickListener((dialog, which) -> {
                        dialog.dismiss();
                    })
                    .setPositiveButtonText(R.string.ssound_txt_know)
                    .create();
            // The same instance that is shown is returned, so the caller can dismiss it later.
            create.show();
            return create;
        }


        // Non-module path: the caller's title and sub-description are used, and the button text
        // points back to the home list.
        create = XSDialogHelper.createErrorDialog(activity)
                .setMsgTitle(msgTitle)
                .setMsgDesc(msgSubDesc)
                .setPositiveButtonClickListener((dialog, which) -> {
                    // Order on confirm: post event code 23, close every activity except the main
                    // one through XSActivityManager, then dismiss the dialog.
                    EventBusManager.getInstance().post(new EventBusManager.MessageEvent(23));
                    XSActivityManager.singleInstance().finishAllExceptMain();
                    dialog.dismiss();
                })
                .setPositiveButtonText(R.string.ssound_txt_back_home_list)
                .create();
        create.show();
        return create;
    }

    /**
     * 网络诊断弹窗
     *
     * @param context Context
     */
    public static void showNetCheckDialog(Context context) {
        String msg_title = "网络环境异常，请检查您的网络";
        String msg_desc = "若您尝试切换网络后仍连接失败\n可以点击下方进行网络检测";

        String positiveButtonString = "查看网络检测";
        // Uses the re-evaluation builder rather than the error one. It clears the negative
        // listener, drops the logo background, and is cancelable, so back or an outside tap also
        // closes it.
        XSDialog create = XSDialogHelper.createReEvalComplete(context).setMsgDesc(msg_desc)
                .setMsgTitle(msg_title)
                .setNegativeButtonClickListener(null)
                .setNoLogoBg(true)
                .setCancelable(true)
                .setOnDismissListener(dialog -> {
                    dialog.dismiss();
                }).setPositiveButton(positiveButtonString, ((dialog, which) -> {
                    // Opens the network check screen through CoreRouter, then dismisses.
                    CoreRouter.getInstance().jumpToNetCheck();
                    dialog.dismiss();
                })).create();
        create.show();
    }

    /**
     * 重新评估调取dialog (口语) 切wifi
     *
     * @param context Context
     */
    public static XSDialog.Builder showReEvalDialog(final Context context, boolean isWifi, int reEvalNum, int totalEvalNum) {
        XSDialog.Builder dialog;

        //重评
        if (isWifi) {
            // isWifi true selects the Wi-Fi-to-4G builder and false the re-evaluation-complete
            // one. Nothing is shown here; the caller must finish, create and show it.
            dialog = XSDialogHelper.createWifiTo4G(context);
        } else {
            //重评完成
            dialog = XSDialogHelper.createReEvalComplete(context);
        }
        return dialog;
    }

    /**
     * 护眼模式的dialog
     *
     * @param activity Activity
     */
    public static void showEyeCareDialog(final Activity activity) {
        // Most methods from here that take a null activity return silently without showing a
        // dialog.
        if (activity == null) {
            return;
        }
        XSDialogHelper.createErrorDialog(activity)
                .setMsgTitle("护眼模式")
                .setMsgDesc("护眼模式是通过降低屏幕发出的刺激性光源，缓解屏幕对眼睛的刺激，以达到保护视力的目的" +
                        "同时开启护眼模式后，每隔15分钟会提醒一次学习时长。")
                .setPositiveButtonClickListener((dialog, which) -> dialog.dismiss())
                .setPositiveButtonText(com.example.ui.R.string.ssound_txt_dialog_common_ok)
                .create().show();
    }

    /**
     * 录音失败或者无法提交
     *
     * @param activity Activity
     */
    public static void showRecordFaildDialog(Activity activity) {
        if (activity == null) {
            return;
        }
        // The description is left-aligned because it is a long, multi-clause explanation; the
        // single OK button only dismisses.
        XSDialogHelper.createErrorDialog(activity)
                .setMsgTitle("录音失败或者无法提交")
                .setMsgDesc("若手机中的其他软件均可正常访问可" +
                        "以点击网络帮助查看解决方案或者点击网络监测，测试一下网络确定具体问题")
                .setDescGravity(Gravity.LEFT)
                .setPositiveButtonClickListener((dialog, which) ->
                        dialog.dismiss())
                .setPositiveButtonText(com.example.ui.R.string.ssound_txt_dialog_common_ok)
                .create().show();
    }

    /**
     * 作答图片没权限
     *
     * @param activity Activity
     */
    public static void showAnswerPicDialog(Activity activity) {
        if (activity == null) {
            return;
        }
        // Newlines split the description into permission steps and a note on automatic
        // screenshots, left-aligned for readability.
        XSDialogHelper.createErrorDialog(activity)
                .setMsgTitle("作答结果不一致")
                .setDescGravity(Gravity.LEFT)
                .setMsgDesc("请允许读取相册权限\n" +
                        "打开作答截图选项\n" +
                        "\n作答截图选项打开后，每次提交非录音题时会自动截图并保存到相册中，作答结束后，请检查作答记录或者发给客服人员")
                .setPositiveButtonClickListener((dialog, which) ->
                        dialog.dismiss())
                .setPositiveButtonText(com.example.ui.R.string.ssound_txt_dialog_common_ok)
                .create().show();
    }

    /**
     * 无法播放音频
     *
     * @param activity Activity
     */
    public static void showPlayFaildDialog(Activity activity) {
        if (activity == null) {
            return;
        }
        // Each newline-separated line is one troubleshooting step; OK only dismisses.
        XSDialogHelper.createErrorDialog(activity)
                .setMsgTitle("无法播放音频")
                .setMsgDesc("请检查音量按钮，加大声音\n" +
                        "外接耳麦请确保耳麦设置正确\n" +
                        "点击清理缓存功能，重新下载音频")
                .setPositiveButtonClickListener((dialog, which) ->
                        dialog.dismiss())
                .setPositiveButtonText(com.example.ui.R.string.ssound_txt_dialog_common_ok)
                .create().show();
    }

    /**
     * 缺少权限
     *
     * @param activity   Activity
     * @param permission permission
     */
    public static void showNoPermissionDialog(Activity activity, String permission) {
        if (activity == null) {
            return;
        }
        // TextUtils.equals is null-safe, so a null permission falls through to the generic dialog
        // instead of throwing.
        if (TextUtils.equals(permission, Manifest.permission.RECORD_AUDIO)) {
            // Microphone branch: the description names the app using the app_name string from the
            // UI library resources.
            XSDialogHelper.createErrorDialog(activity)
                    .setMsgTitle("录音权限未开启")
                    .setMsgDesc("请到设置中允许\"" + activity.getResources().getString(com.example.ui.R.string.app_name) + "\"访问麦克风，\n才能进行录音")
                    .setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens this app's own details page in system settings, addressed by a
                            // "package:" URI built from the activity's package name, and dismisses
                            // after starting it.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.parse("package:" + activity.getPackageName()));
                            activity.startActivity(intent);
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButtonText(com.example.ui.R.string.ssound_txt_dialog_setting)
                    .setNegativeButtonClickListener((dialog, which) -> dialog.dismiss())
                    .setNegativeButtonText(com.example.ui.R.string.ssound_txt_dialog_common_cancel)
                    .create().show();
        } else {
            // Every permission other than RECORD_AUDIO gets a plain support AlertDialog instead of
            // an XSDialog. Its confirm button opens the same settings page.
            new AlertDialog.Builder(activity).setTitle("提示信息")
                    .setMessage("当前应用缺少必要权限，该功能暂时无法使用。如若需要，请单击【确定】按钮前往设置中心进行权限授权。")
                    .setNegativeButton(com.example.ui.R.string.ssound_txt_dialog_common_cancel, (dialog, which) -> dialog.dismiss())
                    .setPositiveButton(com.example.ui.R.string.ssound_txt_dialog_setting, (dialog, which) -> {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(intent);
                        dialog.dismiss();
                    }).show();
        }
    }

    /**
     * vip过期提示
     *
     * @param activity Activity
     */
    public static void showVipDialog(Activity activity) {
        // Defaults: the dialog may show, and the caller is not the app home screen.
        showVipDialog(activity, true, false);
    }

    /**
     * vip过期提示
     *
     * @param activity        Activity
     * @param isShowVipDialog boolean
     */
    public static void showVipDialog(final Activity activity, boolean isShowVipDialog, final boolean isApphome) {
        // topay is read once and captured by the button lambdas. It decides the button texts,
        // whether a "buy later" negative button exists, and whether confirming opens the VIP
        // center.
        boolean topay = BuildConfigs.getInstance().isTopay();
        // Case choice: a non-VIP with showing allowed and not from home gets the expired dialog. A
        // VIP gets the countdown check below. A non-VIP from home, or with isShowVipDialog false,
        // gets nothing. isApphome is not consulted for VIPs.
        if (!UserInfoConfigs.getInstance().isVip() && isShowVipDialog && !isApphome) {
            XSDialog.Builder vipBuilder = XSDialogHelper.createErrorDialog(activity)
                    .setMsgRes(com.example.ui.R.string.ssound_txt_vip_pass)
                    .setMsgDesc(topay ? "请充值" : "如需要继续使用请联系客服")
                    .setCancelable(true);
            // The negative button is added only when payment is enabled; otherwise the single
            // positive button just acknowledges.
            if (topay) {
                vipBuilder.setNegativeButtonText(com.example.ui.R.string.ssound_txt_buy_vip_later)
                        .setNegativeButtonClickListener((dialog, which) -> dialog.dismiss());
            }
            vipBuilder.setPositiveButtonText(topay ? com.example.ui.R.string.ssound_txt_buy_vip : com.example.ui.R.string.ssound_txt_token_time_out_ok)
                    .setPositiveButtonClickListener((dialog, which) -> {
                        dialog.dismiss();
                        if (topay) {
                            // onLost runs when the router cannot resolve the pay destination. The
                            // code then falls back to the callback registered in BuildConfigs, or
                            // a short toast if none is set.
                            CoreRouter.getInstance().payActivityVipCenter(activity, new RouterNavCallback() {
                                @Override
                                public void onLost(Postcard card) {
                                    super.onLost(card);
                                    if (BuildConfigs.getInstance().getPayActivityCallback() != null) {
                                        BuildConfigs.getInstance().getPayActivityCallback().payActivityCallback();
                                    } else {
                                        Toast.makeText(activity, "没有支付模块", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    });
            vipBuilder.create().show();
        } else if (UserInfoConfigs.getInstance().isVip()) {
            try {
                // getVipDays is a string. Integer.valueOf throws NumberFormatException for null or
                // non-numeric text, which the empty catch swallows, so no dialog is shown.
                int vipDays = Integer.valueOf(UserInfoConfigs.getInstance().getVipDays());
                // Shows only for 0 to 15 days inclusive and when showing is allowed. For example,
                // 7 days shows the countdown, while 16 or -1 shows nothing.
                if (vipDays >= 0 && vipDays <= 15 && isShowVipDialog) {
                    String vipDaysStr;
                    // Zero days gets its own "expires today" title instead of a zero count.
                    if (vipDays == 0) {
                        vipDaysStr = "您的VIP将于今天到期";
                    } else {
                        // With %s the Integer prints in decimal, so 3 yields a title with "3" in
                        // the middle.
                        vipDaysStr = String.format("VIP还有%s天过期", vipDays);
                    }
                    XSDialog.Builder builder = XSDialogHelper.createErrorDialog(activity)
                            .setCancelable(true)
                            .setMsgTitle(vipDaysStr)
                            .setMsgDesc("过期后将无法练习口语");
                    // Same button rules as the expired dialog: a "buy later" button only when
                    // topay is set.
                    if (topay) {
                        builder.setNegativeButtonText(com.example.ui.R.string.ssound_txt_buy_vip_later)
                                .setNegativeButtonClickListener((dialog, which) -> dialog.dismiss());
                    }
                    builder.setPositiveButtonText(topay ? com.example.ui.R.string.ssound_txt_buy_vip : com.example.ui.R.string.ssound_txt_token_time_out_ok)
                            .setPositiveButtonClickListener((dialog, which) -> {
                                dialog.dismiss();
                                if (topay) {
                                    // Same pay-route fallback as above: the registered callback,
                                    // or a toast when none exists.
                                    CoreRouter.getInstance().payActivityVipCenter(activity, new RouterNavCallback() {
                                        @Override
                                        public void onLost(Postcard card) {
                                            super.onLost(card);
                                            if (BuildConfigs.getInstance().getPayActivityCallback() != null) {
                                                BuildConfigs.getInstance().getPayActivityCallback().payActivityCallback();
                                            } else {
                                                Toast.makeText(activity, "没有支付模块", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                }
                            });
                    builder.create().show();
                }
            } catch (NumberFormatException e) {
            }
        }
    }

    /**
     * 网络不好
     */
    public static void showNoNetDialog(final Activity activity) {
        if (activity == null) {
            return;
        }
        XSDialogHelper.createErrorDialog(activity)
                .setMsgTitle("网络不稳定")
                .setMsgDesc("请切换其他网络后进行重试")
                .setPositiveButtonClickListener(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the general system settings screen rather than a network-specific
                        // page, then dismisses the dialog.
                        activity.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                        dialog.dismiss();
                    }
                })
                .setPositiveButtonText(com.example.ui.R.string.ssound_txt_dialog_setting)
                .setNegativeButtonClickListener((dialog, which) -> dialog.dismiss())
                .setNegativeButtonText(com.example.ui.R.string.ssound_txt_dialog_common_cancel)
                .create().show();
    }


}
