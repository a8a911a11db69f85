/*
 * Shows a payment sheet along the bottom of the screen where the user picks the weixin or alipay
 * channel. Pressing pay asks ApiClient's PAYMENT_CREATE for an order for the stored charge id and
 * kind, then hands the reply to the matching payment SDK. The server reply and the alipay result
 * both pass through resultHandler, so parsing, toasts and spinner changes run on that handler's
 * thread. A success, a failure, or dismissing before any result each toasts the user and posts a
 * JsCallMessage with a receiveMessage script on the EventBus, with dm_error 0 or 400.
 * setChargeInfo must be called before pay is pressed, or chargeId and kind are sent as 0.
 */
package com.sytenia.yimi.nativeui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.sytenia.yimi.ApiClient;
import com.sytenia.yimi.R;
import com.sytenia.yimi.thirdpart.weixin.WXPay;
import com.sytenia.yimi.web.model.JsCallMessage;
import com.quavatro.cyvozo.ToastUtils;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.common.widget.dialog.InkeLoadingDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PayDialog extends CommonDialog implements View.OnClickListener{

    /**
     * Spinner shown while an order is created and paid; it is replaced on each pay tap and nulled
     * once a result is shown.
     */
    private InkeLoadingDialog loadingDialog;

    /**
     * Starts true, so the weixin row is highlighted when the sheet first opens. handlePayResponse
     * reads it again to pick the SDK, so switching rows while a request is pending changes which
     * branch parses the reply.
     */
    private boolean weixinSelected = true;
    /**
     * Set once any success or failure is reached; dismiss only reports a user cancellation while
     * it is still false.
     */
    private boolean paymentDone = false;
    /**
     * chargeId and kind come from setChargeInfo and are sent unchanged as request parameters.
     */
    private int chargeId;
    private int kind;

    private TextView amountText;
    private RelativeLayout weixinOption;
    private RelativeLayout alipayOption;
    private ImageView weixinCheck;
    private ImageView alipayCheck;
    private TextView tipView;
    private RelativeLayout payButton;

    public PayDialog(@NonNull Context context)
    {
        super(context);
        this.setContentView(R.layout.dialog_pay);
        //初始化弹窗属性
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        //设置弹窗位置及宽度
        Window win = this.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        // Full screen width plus bottom gravity turns the dialog into a sheet along the bottom
        // edge.
        lp.width = AppContext.getInstance().getScreenWidth();
        win.setAttributes(lp);
        win.setGravity(Gravity.BOTTOM);
        //初始化控件
        this.amountText = this.findViewById(R.id.tv_money);
        this.weixinOption = this.findViewById(R.id.rl_wx);
        this.alipayOption = this.findViewById(R.id.rl_ali);
        this.weixinCheck = this.findViewById(R.id.ic_select_wx);
        this.alipayCheck = this.findViewById(R.id.ic_select_ali);
        this.tipView = this.findViewById(R.id.tv_tip);
        this.payButton = this.findViewById(R.id.rl_pay);
        // All four clickable views share onClick, which branches on the view id.
        this.weixinOption.setOnClickListener(this);
        this.alipayOption.setOnClickListener(this);
        this.tipView.setOnClickListener(this);
        this.payButton.setOnClickListener(this);
        //刷新支付方式
        this.refreshPayOptions();
    }

    @Override
    public void dismiss()
    {
        // The cancellation toast and the dm_error 400 message are sent only when no result was
        // recorded, for example when the user taps outside or presses back before paying.
        super.dismiss();
        if (!this.paymentDone)
        {
            ToastUtils.show(this.getContext(), "用户取消了支付", 1000);
            JsCallMessage message = new JsCallMessage();
            message.script = "javascript:receiveMessage('{\"dm_error\": 400,\"type\":\"paySuccess\", \"error_msg\":\"用户取消了支付\"}')";
            EventBus.getDefault().post(message);
        }
        if (this.resultHandler != null)
        {
            // Dropping queued work and nulling the field makes every later post or sendMessage
            // skip itself, since each caller checks resultHandler for null, including the alipay
            // thread and the network callback.
            this.resultHandler.removeCallbacksAndMessages(null);
            this.resultHandler = null;
        }
    }

    /**
     * The selected row gets the bg_pay_money background and a visible check; the other row gets
     * bg_pay_unselect and its check is removed with GONE.
     */
    private void refreshPayOptions()
    {
        if (this.weixinSelected)
        {
            this.weixinOption.setBackgroundResource(R.drawable.bg_pay_money);
            this.alipayOption.setBackgroundResource(R.drawable.bg_pay_unselect);
            this.weixinCheck.setVisibility(View.VISIBLE);
            this.alipayCheck.setVisibility(View.GONE);
        }
        else
        {
            this.alipayOption.setBackgroundResource(R.drawable.bg_pay_money);
            this.weixinOption.setBackgroundResource(R.drawable.bg_pay_unselect);
            this.alipayCheck.setVisibility(View.VISIBLE);
            this.weixinCheck.setVisibility(View.GONE);
        }
    }

    /**
     * The amount is in hundredths and is formatted by integer math: 1234 gives 12 + "." + 3 + 4 =
     * "12.34元", and 5 gives "0.05元". Zero or negative amounts show "0.00元".
     */
    public void setChargeInfo(int chargeId, int amount, int kind)
    {
        this.chargeId = chargeId;
        this.kind = kind;

        String amountText = "0.00元";
        if (amount > 0)
        {
            amountText = (amount / 100) + "." + (amount % 100 / 10) + (amount % 10) + "元";
        }
        this.amountText.setText(amountText);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.rl_wx:
                this.weixinSelected = true;
                refreshPayOptions();
                break;
            case R.id.rl_ali:
                this.weixinSelected = false;
                refreshPayOptions();
                break;
            case R.id.rl_pay:
                startPayment();
                break;
            case R.id.tv_tip:
                // Tapping the tip hides it and makes the alipay row visible.
                this.tipView.setVisibility(View.GONE);
                this.alipayOption.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Built without an explicit Looper, so it binds to the Looper of the thread that constructs
     * the dialog. Message 101 is sent only by the alipay worker thread and carries the payV2
     * result map.
     */
    @SuppressLint("HandlerLeak")
    private Handler resultHandler = new Handler()
    {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case 101:
                Object resultObj = msg.obj;
                if (resultObj != null)
                {
                    Map<String, String> result = (Map<String, String>) msg.obj;
                    String status = result.get("resultStatus");
                    // Only resultStatus "9000" counts as success; any other status, or a null
                    // result map, goes to failure.
                    if (TextUtils.equals("9000", status))
                    {
                        onPaySuccess();
                    }
                    else
                    {
                        onPayFailure();
                    }
                }
                else
                {
                    onPayFailure();
                }
                break;
            default:
                break;
            }
        }

    };

    /**
     * The payment is marked done before posting, so the dismiss inside the runnable does not also
     * report a cancellation. The runnable hides the spinner, toasts, posts the dm_error 0 message
     * and closes the sheet.
     */
    private void onPaySuccess()
    {
        PayDialog.this.paymentDone = true;
        if (resultHandler != null)
        {
            resultHandler.post(new Runnable()
            {

                @Override
                public void run()
                {
                    PayDialog.this.loadingDialog.hideLoading();
                    PayDialog.this.loadingDialog = null;

                    ToastUtils.show(getContext(), "支付成功", 1000);
                    reportPayResult(true);
                    PayDialog.this.dismiss();
                }
            });
        }
    }

    /**
     * Builds one of two fixed receiveMessage scripts, both typed paySuccess and differing only in
     * dm_error (0 or 400) and the message text. It posts the script on the default EventBus for
     * whichever subscriber runs it.
     */
    private void reportPayResult(boolean result)
    {
        JsCallMessage message = new JsCallMessage();
        if (result)
        {
            message.script = "javascript:receiveMessage('{\"dm_error\": 0,\"type\":\"paySuccess\", \"error_msg\":\"充值成功\"}')";
        }
        else
        {
            message.script = "javascript:receiveMessage('{\"dm_error\": 400,\"type\":\"paySuccess\", \"error_msg\":\"充值失败\"}')";
        }
        EventBus.getDefault().post(message);
    }

    private void onPayFailure()
    {
        this.showPayError("支付失败");
    }

    /**
     * Every failure path ends here: network errors, non-successful replies, a null body, bad JSON,
     * a non-zero dm_error and a missing weixin app. Unlike success, the sheet stays open so the
     * user can tap pay again. paymentDone is still set, so a later dismiss no longer posts the
     * cancellation message.
     */
    private void showPayError(final String errorMsg)
    {
        PayDialog.this.paymentDone = true;
        if (resultHandler != null)
        {
            this.resultHandler.post(new Runnable()
            {

                @Override
                public void run()
                {
                    if (PayDialog.this.loadingDialog != null)
                    {
                        PayDialog.this.loadingDialog.hideLoading();
                        PayDialog.this.loadingDialog = null;
                    }
                    ToastUtils.show(getContext(), errorMsg, 1000);
                    reportPayResult(false);
                }
            });
        }
    }

    /**
     * Any earlier spinner is hidden first, so repeated taps do not stack loading dialogs. channel
     * is fixed at 0 and manner is "weixin" or "alipay" from the current selection.
     */
    private void startPayment()
    {
        if (this.loadingDialog != null)
        {
            this.loadingDialog.hideLoading();
            this.loadingDialog = null;
        }
        this.loadingDialog = InkeLoadingDialog.create(this.getContext());
        this.loadingDialog.showLoading();

        String manner = this.weixinSelected ? "weixin" : "alipay";
        Map<String, Object> params = new HashMap<>();
        params.put("channel", 0);
        params.put("charge_id", this.chargeId);
        params.put("kind", this.kind);
        params.put("manner", manner);

        ApiClient.request("PAYMENT_CREATE", null, null, params, new Callback()
        {

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e)
            {
                // onPayFailure posts to resultHandler itself, so it can be called directly from
                // this callback.
                PayDialog.this.onPayFailure();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException
            {
                Log.e("PAYMENT_CREATE", "success");
                // The body string is read here, before response.close() releases it; only the
                // parsing is posted to resultHandler.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        final String json = response.body().string();
                        if (resultHandler != null) {
                            resultHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    handlePayResponse(json);
                                }
                            });
                        }
                    } else {
                        onPayFailure();
                    }
                } else {
                    onPayFailure();
                }
                response.close();
            }

        });
    }

    /**
     * dm_error 0 goes on to payment with the SDK chosen by weixinSelected; any other value, a null
     * string or a JSON parse error reports failure. The weixin branch builds a PayReq from the
     * reply's noncestr, partnerid, prepayid, sign and timestamp. The alipay branch passes the
     * reply's data string to PayTask.payV2.
     */
    private void handlePayResponse(String response)
    {
        if (response == null)
        {
            this.onPayFailure();
            return;
        }

        try
        {
            JSONObject obj = new JSONObject(response);
            int state = obj.optInt("dm_error");
            if (state == 0)
            {
                if (this.weixinSelected)
                {
                    String nonceStr = obj.optString("noncestr");//随机字符串
                    String partnerid = obj.optString("partnerid");//商家ID
                    String prepayId = obj.optString("prepayid");//预支付产生的id
                    String sign = obj.optString("sign");//签名
                    String timeStamp = obj.optString("timestamp");//时间戳

                    PayReq request = new PayReq();
                    request.appId = "YOUR_WX_APP_ID";
                    request.partnerId = partnerid;
                    request.prepayId= prepayId;
                    // packageValue is the fixed string "Sign=WXPay"; the other order fields are
                    // copied from the server reply as they are.
                    request.packageValue = "Sign=WXPay";
                    request.nonceStr= nonceStr;
                    request.timeStamp= timeStamp;
                    request.sign= sign;

                    final WXPay wxPay = new WXPay(this.getContext());
                    // When the weixin app is not installed, no SDK call is made and the sheet
                    // reports "未安装微信" through the failure path.
                    if (wxPay.isWxInstalled())
                    {
                        wxPay.pay(new WXPay.PayCallback()
                        {

                            @Override
                            public void onSuccess(String message)
                            {
                                // Both callbacks release the WXPay instance before reporting, so
                                // each pay attempt creates and frees its own instance.
                                wxPay.release();
                                PayDialog.this.onPaySuccess();
                            }

                            @Override
                            public void onError(int errCode, String errMsg)
                            {
                                wxPay.release();
                                PayDialog.this.onPayFailure();
                            }

                        }, request);
                    }
                    else
                    {
                        this.showPayError("未安装微信");
                    }
                }
                else// 如果是支付宝
                {
                    final String data = obj.optString("data");
                	// payV2 blocks while the alipay flow runs, so it runs on a new thread. Its
                	// result map comes back as message 101 on resultHandler, and it is dropped if
                	// the sheet was dismissed meanwhile.
                	Runnable payRunnable = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            PayTask alipay = new PayTask(PayDialog.this.getOwnerActivity());
                            Map<String, String> result = alipay.payV2(data, true);

                            Message msg = new Message();
                            msg.what = 101;
                            msg.obj = result;
                            if (resultHandler != null) {
                                resultHandler.sendMessage(msg);
                            }
                        }
                    };

                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }
            }
            else
            {
                this.onPayFailure();
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            this.onPayFailure();
        }
    }
}
