/*
 * Start-up gate. If the privacy agreement was accepted before, it forwards straight to
 * FlutterActivity. Otherwise it shows the policy dialog and forwards only after the user confirms.
 * In both cases this activity finishes itself once the next one starts.
 */
package com.sytenia.yimi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.sytenia.yimi.nativeui.PrivacyPolicyDialog;
import com.quavatro.cyvozo.PrivacyAgreement;
import com.quavatro.cyvozo.base.utils.AppContext;

public class LauncherActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PrivacyAgreement.isAgreed()) {
            startFlutterActivity();
        } else {
            showPrivacyDialog();
        }
    }

    private void showPrivacyDialog() {
        PrivacyPolicyDialog dialog = new PrivacyPolicyDialog(this);
        dialog.setOnConfirmListener(new PrivacyPolicyDialog.ConfirmListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                // The agreement is stored before the consent-dependent initialization runs, and
                // both happen before the Flutter screen starts.
                PrivacyAgreement.agree();
                AppInitializer.initAfterConsent(AppContext.getContext());
                AppInitializer.onPrivacyAgreed();
                startFlutterActivity();
            }

            @Override
            public void onCancel(Dialog dialog) {
                // Declining ends the whole process, so the app cannot be used without consent.
                System.exit(0);
            }
        });
        try {
            dialog.show();
        }catch (Exception e){ com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);}
    }

    private void startFlutterActivity() {
        Intent intent = getIntent();
        Intent newIntent;
        if (intent != null) {
            // cloneFilter copies only the parts of the launch intent used for filter matching
            // (action, data, type, categories), so extras are not forwarded. setClass then points
            // the copy at FlutterActivity.
            newIntent = intent.cloneFilter();
            newIntent.setData(intent.getData());
            newIntent.setClass(this, FlutterActivity.class);
        } else {
            newIntent = new Intent(this, FlutterActivity.class);
        }
        startActivity(newIntent);
        // finish removes this activity, so pressing back does not return here.
        finish();
    }
}
