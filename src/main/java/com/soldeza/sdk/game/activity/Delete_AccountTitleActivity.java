/*
 * Shows a non-cancelable alert with the account-deletion terms and lets the user continue or back
 * out. Confirming starts DeleteAccount_Activity and finishes this activity, while cancelling only
 * finishes it. Either way, this activity leaves the stack as soon as a button is pressed.
 */
package com.soldeza.sdk.game.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.soldeza.sdk.game.base.BaseActivity;

public class Delete_AccountTitleActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is built and shown straight from onCreate with no layout set, so this
        // activity only hosts the alert. Because setCancelable(false) is used, the back key and
        // outside taps do not dismiss it, and the user must choose one of the two buttons.
        new AlertDialog.Builder(this).setTitle("用户帐号注销须知")
                .setMessage("【重要】在你注销你的用户帐号之前，请充分阅读、理解并同意下列事项：\n" +
                        "一、【特别提示】\n" +
                        "1.注销云帆用户帐号为不可恢复的操作，注销用户帐号后你将再无法使用本用户帐号，无法找回包括但不限于你的账号、角色、充值、消费等的任何内容或信息，即使你使用相同的手机号码再次注册并使用云帆帐号。\n" +
                        "2.请你确保你所申请注销的云帆用户帐号是你本人依照云帆相关协议以及规则注册并由云帆提供给你使用的帐号。\n" +
                        "3.建议你在注销用户帐号前自行备份帐号相关的信息，并确认与本帐号相关的所有服务及事宜均已进行妥善处理。\n" +
                        "4.注销完成后，云帆将删除你的个人信息或对其进行匿名化处理（法律另有规定的除外）。\n" +
                        "二、云帆对你注销云帆用户帐号的决定深表遗憾。如果你仍决定继续进行帐号注销，你的帐号需同时满足以下条件：\n" +
                        "1.帐号处理安全且正常状态，帐号处于正常使用状态，无被盗风险。\n" +
                        "2.帐号财产已结清，没有未完成或存在争议的服务，本帐号及通过本帐号接入的第三方中没有未完成或存在争议的服务。\n" +
                        "3.帐号权限解除：帐号已经解除与其他云帆号、其他第三产品、网站授权登录或绑定关系。\n" +
                        "4.帐号无任何未结争议纠纷，包括投诉举报或者被投诉举报。\n" +
                        "三、用户帐号注销后，你将无法登录、使用本帐号，也无法找回本云帆用户帐号及帐号相关的任何内容或信息，包括但不限于：\n" +
                        "1.个人已提交的身份信息、帐号信息等。\n" +
                        "2.包括但不限于已经进行的游戏、角色、充值、消费等内容数据。\n" +
                        "3.通过本云帆帐号使用、授权登录或绑定本云帆帐号后使用的云帆或第三方服务的相关记录将无法找回。你将无法登录、使用上述服务，通过上述服务曾获得的资产或虚拟权益等财产性利益视为你同意放弃，将无法继续使用。你理解并同意，云帆无法协助你恢复上述服务。\n" +
                        "4.帐号内的实名认证信息、资产信息、交易记录等将被作废删除。\n" +
                        "5.请确认本帐号内无任何资产或虚拟权益，你曾获得的资产、虚拟权益等财产性质权益视为你同意放弃，将无法继续使用。你理解并同意，你将放弃本帐号的资产或权益，云帆无法协助你恢复上述服务，也无法找回帐号相关的内容或信息。\n" +
                        "四、本帐号注销将导致云帆终止为你提供服务，注销本帐号并不代表本帐号注销前的帐号行为或相关责任得到豁免或减免。\n" +
                        "五、在你的帐号注销期间，如果你的帐号涉及争议纠纷，包括但不限于：投诉、举报、诉讼、仲裁等，你理解并同意，云帆有权自行决定是否终止本帐号的注销而无需另行得到你的同意。")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        // Moves the user on to the deletion screen that follows these terms.
                        intent.setClass(Delete_AccountTitleActivity.this, DeleteAccount_Activity.class);
                        startActivity(intent);
                        // finish runs right after startActivity, so pressing back from
                        // DeleteAccount_Activity does not bring the terms back.
                        finish();
                        dialog.dismiss();


                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling closes this activity without opening any deletion screen, so
                        // the user returns to whatever was showing before.
                        finish();
                        dialog.dismiss();
                    }
                }).show();
    }
}
