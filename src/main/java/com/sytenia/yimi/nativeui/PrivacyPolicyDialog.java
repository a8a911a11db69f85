/*
 * Shows a consent dialog whose agreement paragraph draws the two bracketed titles in yellow;
 * tapping a title opens its web page in InKeH5Activity. Back, outside taps and cancel cannot close
 * it, so only the confirm or cancel button dismisses it. After dismissing, the matching
 * ConfirmListener method is called with the dialog; with no listener set, both buttons just
 * dismiss.
 */
package com.sytenia.yimi.nativeui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.sytenia.yimi.R;
import com.sytenia.yimi.web.InKeH5Activity;
import com.sytenia.yimi.web.model.InKeH5ActivityParams;

public class PrivacyPolicyDialog extends Dialog implements View.OnClickListener {

    protected ConfirmListener confirmListener;
    protected TextView titleView;

    protected TextView contentView;

    /**
     * setupAgreementText finds both titles in agreementText with indexOf to place the spans, so
     * they must appear there word for word.
     */
    private String agreementTitle = "《乐享服务协议》";
    private String privacyTitle = "《乐享隐私政策》";


    /**
     * Fields are initialised in declaration order, so this concatenation needs both title fields
     * declared above it; declared below, they would still be null and the text would read "null".
     * Because the text contains both titles, the indexOf lookups always find them.
     */
    private String agreementText = "感谢您使用乐享直播，我们非常重视隐私和个人信息保护。在您使用的过程中，我们可能会对您的部分个人信息进行收集、使用和共享。更多详细信息，欢迎您点击查看"
            + agreementTitle + "和" + privacyTitle + "，如点击同意即表示您已阅读并同意全部条款。";

    protected TextView confirmButton;
    protected TextView cancelButton;


    public PrivacyPolicyDialog(Context context) {
        super(context, R.style.CommonDialog);

        this.setContentView(R.layout.dialog_privacy_tip);
        // The owner activity is set only when the context is an Activity; otherwise
        // getOwnerActivity returns null.
        if(context instanceof Activity) {
            this.setOwnerActivity((Activity)context);
        }

        //获取控件
        this.titleView = this.findViewById(R.id.tv_title);
        this.contentView = this.findViewById(R.id.txt_content);
        // LinkMovementMethod routes taps on the text to the ClickableSpan objects; without it the
        // titles would not respond.
        this.contentView.setMovementMethod(LinkMovementMethod.getInstance());
        this.confirmButton = this.findViewById(R.id.btn_confirm);
        this.confirmButton.setOnClickListener(this);
        this.cancelButton = this.findViewById(R.id.btn_cancel);
        this.cancelButton.setOnClickListener(this);

        //设置协议文本
        setupAgreementText();
    }

    private void setupAgreementText()
    {
        SpannableStringBuilder builder = new SpannableStringBuilder(agreementText);
        // Each range runs from the title's indexOf position to that position plus its length, as a
        // half-open range. If a title were edited so it no longer occurs, indexOf returns -1 and
        // setSpan throws.
        int startIndex = agreementText.indexOf(agreementTitle);
        int endIndex = startIndex + agreementTitle.length();
        int privacyStartIndex = agreementText.indexOf(privacyTitle);
        int privacyEndIndex = privacyStartIndex + privacyTitle.length();

        //ForegroundColorSpan设置文字前景色
        ForegroundColorSpan yellowSpan = new ForegroundColorSpan(Color.parseColor("#ffcc29"));
        // Each range needs its own span object, because setting the same span object again on the
        // builder moves it instead of adding a second one.
        ForegroundColorSpan privacyYellowSpan = new ForegroundColorSpan(Color.parseColor("#ffcc29"));

        //使用SpannableStringBuilder的setSpan方法，此方法用来设置样式，一个spannable对象。
        builder.setSpan(yellowSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(privacyYellowSpan, privacyStartIndex, privacyEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //协议标题需要点击事件。
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                openWebPage("http://h5.app-service.example/innerapp/about/service-agreement/index.html");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);//去除富文本样式的下划线
            }
        };

        ClickableSpan privacyClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                openWebPage("http://h5.app-service.example/innerapp/about/privacy-policy/index.html");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);//去除富文本样式的下划线
            }
        };

        //设置协议标题的点击事件
        builder.setSpan(clickableSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(privacyClickableSpan, privacyStartIndex, privacyEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.contentView.setText(builder);
        // A transparent highlight keeps a pressed title from flashing a background colour.
        this.contentView.setHighlightColor(Color.parseColor("#00000000"));

        // With outside taps and cancel disabled, and the key overrides below, only the two buttons
        // close the dialog.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }

    private void openWebPage(String url) {
        InKeH5ActivityParams params = new InKeH5ActivityParams();
        params.url = url;
        InKeH5Activity.start(this.getContext(), params);
    }
    public void setOnConfirmListener(ConfirmListener listener)
    {
        this.confirmListener = listener;
    }

    @Override
    public void onClick(View view)
    {
        // dismiss runs before the listener call, so the listener gets an already closed dialog and
        // can open other UI.
        if(view.getId() == R.id.btn_confirm)
        {
            if(this.confirmListener != null)
            {
                PrivacyPolicyDialog.this.dismiss();
                this.confirmListener.onConfirm(PrivacyPolicyDialog.this);
            }
            else
            {
                PrivacyPolicyDialog.this.dismiss();
            }
        }
        else if(view.getId() == R.id.btn_cancel)
        {
            if(this.confirmListener != null)
            {
                PrivacyPolicyDialog.this.dismiss();
                this.confirmListener.onCancel(PrivacyPolicyDialog.this);
            }
            else
            {
                PrivacyPolicyDialog.this.dismiss();
            }
        }
    }


    /**
     * Consuming back on both key down and key up, plus an empty onBackPressed, keeps the back key
     * from closing the dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else
            return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        return;
    }

    /**
     * Each method receives this dialog after it has been dismissed.
     */
    public interface ConfirmListener
    {

        public void onConfirm(Dialog dialog);
        public void onCancel(Dialog dialog);
    }
}
