/*
 * Robolectric tests of the pay screen BeginPayActivity, run against the SdkServer returned by
 * SdkTestSupport.reset. The helpers build on each other: openPay logs a user in and sets a role,
 * payScreen asks for a product, methods waits for the server's pay methods, and order taps a row
 * and waits for a new Constants.sOrderId. payResult sends the pay-success broadcast and advances
 * the main looper until the screen finishes. Each test then checks the server's recorded orders
 * and requests, the last toast, the sent broadcasts and ShadowPlatformHelper.calls.
 */
package com.soldeza.sdk.game.activity;

import static com.soldeza.sdk.game.SdkTestSupport.await;
import static com.soldeza.sdk.game.SdkTestSupport.awaitNext;
import static com.soldeza.sdk.game.SdkTestSupport.awaitToast;
import static com.soldeza.sdk.game.SdkTestSupport.click;
import static com.soldeza.sdk.game.SdkTestSupport.loadedUrl;
import static com.soldeza.sdk.game.SdkTestSupport.next;
import static com.soldeza.sdk.game.SdkTestSupport.startGame;
import static com.soldeza.sdk.game.SdkTestSupport.text;
import static com.soldeza.sdk.game.SdkTestSupport.toast;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.evvilio.madherogo.GameCallsTest;
import com.evvilio.madherogo.PlatformHelper;
import com.evvilio.madherogo.ShadowPlatformHelper;
import com.evvilio.madherogo.wxapi.WXPayEntryActivity;
import com.soldeza.sdk.game.R;
import com.soldeza.sdk.game.SdkTestSupport;
import com.soldeza.sdk.game.bean.PayInfo;
import com.soldeza.sdk.game.bean.PayProductInfo;
import com.soldeza.sdk.game.server.SdkServer;
import com.soldeza.sdk.game.util.Constants;
import com.soldeza.sdk.game.util.EncryptUtil;
import com.soldeza.sdk.game.util.TfyUtil;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The pay screen: its methods, the channels behind them and the order check with notify.php. */
@RunWith(RobolectricTestRunner.class)
public class BeginPayActivityTest {
    /**
     * Replaced before every test, so the orders and requests it records belong to the current test
     * only.
     */
    SdkServer server;
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before any activity starts, so each test begins with no orders, no requests and no
        // logged-in user.
        server = SdkTestSupport.reset();
    }

    /** The game starts, a user logs in, the game sets the role and buys 60 diamonds for 6 yuan. */
    public static BeginPayActivity openPay() {
        startGame();
        GameCallsTest.loggedIn();
        // The role is set before platformPay, so the pay screen opens for a user who already has a
        // role.
        PlatformHelper.setRoleBaseInfo("r42", "勇者", "30", "s7", "七区", "0", 2, "", 0f, 0f, "1");
        return payScreen();
    }

    static BeginPayActivity payScreen() {
        // The price goes in as the string "6"; the wap-page test later finds it in the page URL as
        // amount=6.
        PlatformHelper.platformPay("GO-1", "gem60", "60钻石", "6", "spf9");
        // awaitNext returns the pay screen that platformPay started, and methods then waits for
        // its list.
        return methods(awaitNext(BeginPayActivity.class));
    }

    static BeginPayActivity methods(BeginPayActivity pay) {
        // The list fills only when the server's reply arrives; a tap before that would look up a
        // row index of -1.
        await("pay methods", () -> rows(pay).size() > 0);
        return pay;
    }

    static List<String> rows(BeginPayActivity pay) {
        ListView list = pay.findViewById(R.id.paytype_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows keep the adapter's order, so comparing this list with an expected one checks
            // the order too.
            rows.add(((PayInfo) list.getAdapter().getItem(i)).getPay_type());
        }
        return rows;
    }

    static void tap(BeginPayActivity pay, String method) {
        ((ListView) pay.findViewById(R.id.paytype_list)).performItemClick(null, rows(pay).indexOf(method), 0);
        // Idling the main looper runs the work the click posted before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the method's row and waits for the order's reply; returns the order id. */
    public static String order(BeginPayActivity pay, String method) {
        // Keeping the previous id lets this detect a new order even when the same test already
        // made one, as the loop over four channels does.
        String before = Constants.sOrderId;
        tap(pay, method);
        await("order", () -> !Constants.sOrderId.equals(before));
        return Constants.sOrderId;
    }

    /** The pay result arrives as WeChat's callback sends it; the clock runs until the screen closes. */
    void payResult(BeginPayActivity pay) {
        // setPackage limits the broadcast to this app's own receivers, the way the WeChat entry
        // point delivers the result.
        app.sendBroadcast(new Intent(Constants.WX_PAY_SUCCESS).setPackage(app.getPackageName()));
        await("screen closed", () -> {
            // Each poll moves the main looper's clock forward by 100 ms, so delayed order checks
            // run; the five-check test depends on this.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return pay.isFinishing();
        });
    }

    boolean sent(String action) {
        // Searches every broadcast sent so far in the test, whatever its order.
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
    }

    @Test
    public void opensWithTheNoticeAndTheServersMethodsAndCloses() {
        server.setPayNotice("首充双倍");
        BeginPayActivity pay = openPay();
        await("notice", () -> text(pay, R.id.action_text).equals("首充双倍"));
        // The rows must match the server's methods exactly and in the same order.
        assertEquals(asList("zfb", "wx", "wxPayH5", "qq", "pay-wechat", "pay-alipay", "mmr", "poli"), rows(pay));
        click(pay, R.id.back_image);
        assertTrue(pay.isFinishing());

        // With no notice on the server, the second screen hides the notice view instead of showing
        // an empty text.
        server.setPayNotice(null);
        BeginPayActivity again = payScreen();
        await("notice hidden", () -> again.findViewById(R.id.action_text).getVisibility() == View.GONE);
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void alipayWithoutTheAlipayAppFails() {
        BeginPayActivity pay = openPay();
        String orderid = order(pay, "zfb");
        // The test host has no Alipay app, so the payment fails with this toast and no check is
        // made.
        awaitToast("支付失败");  // Alipay's answer
        assertEquals("zfb", server.lastOrder().payType);
        assertEquals("unpaid", server.lastOrder().state);
        assertEquals(orderid, server.lastOrder().orderid);
        assertFalse(server.requests().contains("app/notify.php"));
    }

    @Test
    public void alipaysPaidAnswerChecksTheOrderOfAnAmountWithFen() throws Exception {
        startGame();
        GameCallsTest.loggedIn();
        // A price with fen ("6.50") checks that an amount that is not a whole number still reaches
        // the check.
        PlatformHelper.platformPay("GO-2", "gem65", "65钻石", "6.50", "spf9");
        BeginPayActivity pay = methods(awaitNext(BeginPayActivity.class));
        String orderid = order(pay, "zfb");
        awaitToast("支付失败");  // this host's Alipay; then the answer of one that paid
        server.markPaid(orderid);
        // Clearing here leaves only the calls caused by the answer below to compare.
        ShadowPlatformHelper.clear();
        // mHandler is private, so reflection is used to post message 1 with the result map the
        // test treats as a paid answer.
        Field handler = BeginPayActivity.class.getDeclaredField("mHandler");
        handler.setAccessible(true);
        ((Handler) handler.get(pay)).obtainMessage(1, Collections.singletonMap("resultStatus", "9000")).sendToTarget();
        await("screen closed", pay::isFinishing);
        // The order is reported to the game first and the success second, in that order.
        assertEquals(asList("senderOrder(" + orderid + ")", "paySuccess()"), ShadowPlatformHelper.calls);
    }

    @Test
    public void wechatAndQqRowsNeedTheirAppsAndMakeNoOrder() {
        BeginPayActivity pay = openPay();
        // wx and wxPayH5 share one toast; qq has its own literal text.
        String[][] rows = {{"wx", pay.getString(R.string.set_wxapp_first)},
                {"wxPayH5", pay.getString(R.string.set_wxapp_first)}, {"qq", "请先安装QQ客户端"}};
        for (String[] row : rows) {
            // Resetting before each tap makes toast() return only this row's toast.
            ShadowToast.reset();
            tap(pay, row[0]);
            assertEquals(row[0], row[1], toast());
        }
        // None of these rows reaches the server, because each one stops at the missing-app check.
        assertTrue(server.orders().isEmpty());
    }

    @Test
    public void otherChannelsOnlyRecordTheOrder() {
        BeginPayActivity pay = openPay();
        // Each pass waits for a new order id, then checks that the server stored that row's
        // channel.
        for (String row : asList("pay-wechat", "pay-alipay", "mmr", "poli")) {
            order(pay, row);
            assertEquals(row, server.lastOrder().payType);
        }
        // These channels start no activity and leave the pay screen open.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void unpaidOrderIsCheckedFiveTimesThenReportedAsAnError() {
        BeginPayActivity pay = openPay();
        order(pay, "mmr");
        payResult(pay);
        // Counts the check requests; an order that is never marked paid is checked exactly five
        // times before giving up.
        assertEquals(5, server.requests().stream().filter("app/notify.php"::equals).count());
        assertEquals(pay.getString(R.string.pay_info), toast());
        assertTrue(sent(Constants.PAY_ERROR));
    }

    @Test
    public void failedOrderIsReportedAsAnError() {
        BeginPayActivity pay = openPay();
        // order returns the new id, which is marked failed before the result arrives.
        server.markFailed(order(pay, "mmr"));
        payResult(pay);
        assertEquals(pay.getString(R.string.pay_fail), toast());
        assertTrue(sent(Constants.PAY_ERROR));
    }

    @Test
    public void closingTheWechatPageChecksTheOrderAndThePaidOneReachesTheGame() {
        BeginPayActivity pay = openPay();
        String orderid = order(pay, "mmr");
        server.markPaid(orderid);
        // The page URL is the server URL plus wxpay/h5 with the order id, and the page must load
        // it unchanged.
        String url = app.getString(R.string.server_url) + "wxpay/h5?orderid=" + orderid;
        Wx_Pay_Web_Activity page = Robolectric.buildActivity(Wx_Pay_Web_Activity.class, new Intent(app, Wx_Pay_Web_Activity.class)
                .putExtra("wx_pay_url", url).putExtra("userid", Constants.TFYuserid).putExtra("orderid", orderid)).setup().get();
        assertEquals(url, loadedUrl(page));
        ShadowPlatformHelper.clear();
        // Closing the WeChat page starts the order check on the pay screen, which finds the order
        // paid.
        click(page, R.id.finish_bt);
        await("screen closed", pay::isFinishing);
        assertEquals(asList("senderOrder(" + orderid + ")", "paySuccess()"), ShadowPlatformHelper.calls);
        assertEquals(pay.getString(R.string.pay_ok), toast());
    }

    @Test
    public void wechatAppsPayAnswerChecksTheOrderAndThePaidOneReachesTheGame() {
        BeginPayActivity pay = openPay();
        // The real API is kept so the proxy can pass every other call through to it.
        IWXAPI sdk = TfyUtil.wxapi;
        // The host's WeChat: installed and new enough to pay. All else is the WeChat SDK's own.
        TfyUtil.wxapi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> method.getName().equals("getWXAppSupportAPI") ? 0x28000000 : method.invoke(sdk, args));
        // With the proxy reporting a usable WeChat app, the wx row makes an order instead of
        // showing a toast.
        String orderid = order(pay, "wx");
        assertEquals("wx", server.lastOrder().payType);

        // Builds the pay answer the WeChat app would send: success code, and a prepayId derived
        // from the order id.
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.prepayId = "wx" + orderid;
        MMessageActV2.Args answer = new MMessageActV2.Args();
        answer.targetPkgName = app.getPackageName();
        answer.targetClassName = WXPayEntryActivity.class.getName();
        answer.content = "weixin://sendresp";
        answer.bundle = new Bundle();
        // The response is written into the bundle that MMessageActV2.send delivers to
        // WXPayEntryActivity.
        resp.toBundle(answer.bundle);
        answer.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        assertTrue(MMessageActV2.send(app, answer));
        // The order is marked paid before the entry activity and the screen's check are awaited,
        // so the check finds it paid.
        server.markPaid(orderid);
        ShadowPlatformHelper.clear();
        // The entry activity finishes right after passing the answer on.
        assertTrue(next(WXPayEntryActivity.class).isFinishing());
        await("screen closed", pay::isFinishing);
        assertEquals(asList("senderOrder(" + orderid + ")", "paySuccess()"), ShadowPlatformHelper.calls);
    }

    @Test
    public void noProductOrNoUserMakesNoOrder() {
        startGame();
        // Built with no intent extras, so the screen has no product and a tap shows missing_data.
        BeginPayActivity bare = methods(Robolectric.buildActivity(BeginPayActivity.class).setup().get());
        tap(bare, "zfb");
        assertEquals(bare.getString(R.string.missing_data), toast());

        // Here a product is present but the game started with no login, so the tap opens the login
        // dialog and makes no order.
        tap(payScreen(), "zfb");
        awaitNext(YiJitanchung.class);
        assertTrue(server.orders().isEmpty());
    }

    @Test
    public void wapAndLatiPagesShowTheirPagesAndClose() {
        BeginPayActivity pay = openPay();
        // Reuses the product the pay screen received, so the wap page is given the same name and
        // price.
        PayProductInfo info = (PayProductInfo) pay.getIntent().getSerializableExtra(BeginPayActivity.sTagBundleKeySerializable);
        AiPay_Web_Activity wap = Robolectric.buildActivity(AiPay_Web_Activity.class, new Intent(app, AiPay_Web_Activity.class)
                .putExtra("name_en", "pay-alipay").putExtra("info", info)).setup().get();
        String url = loadedUrl(wap);
        // amount=6 comes from the price "6" passed to platformPay.
        assertTrue(url, url.startsWith(app.getString(R.string.server_url) + "app/wap_pay/pay-alipay/pay-alipay.php?gameid="
                + Constants.TFYAPPSDKGameID + "&amount=6&"));
        // The sign is the MD5 of game id, user id and SignKey joined in that order.
        assertTrue(url, url.contains("&userid=" + Constants.TFYuserid + "&type=baozou&productname=60钻石&sign="
                + EncryptUtil.encodeByMD5(Constants.TFYAPPSDKGameID + Constants.TFYuserid + Constants.SignKey) + "&"));
        click(wap, R.id.finish_bt);
        assertTrue(wap.isFinishing());

        Lati_Pay_Activity lati = Robolectric.buildActivity(Lati_Pay_Activity.class, new Intent(app, Lati_Pay_Activity.class)
                .putExtra("redirectUrl", "https://pay.example/poli?token=7")).setup().get();
        assertEquals("https://pay.example/poli?token=7", loadedUrl(lati));
        // Opening the Lati page sets the static isLati flag on BeginPayActivity.
        assertTrue(BeginPayActivity.isLati);
        click(lati, R.id.finish_bt);
        assertTrue(lati.isFinishing());
    }
}
