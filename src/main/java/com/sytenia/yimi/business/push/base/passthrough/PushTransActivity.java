/*
 * Turns a tapped push into a Flutter screen launch: it reads the PushModel extra, sends it as JSON
 * to FlutterActivity, tracks the click and always finishes itself.
 */
package com.sytenia.yimi.business.push.base.passthrough;

import android.content.Intent;
import android.os.Bundle;

import com.sytenia.yimi.FlutterActivity;
import com.sytenia.yimi.R;
import com.sytenia.yimi.business.push.PushTracker;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.json.JsonUtils;
import com.quavatro.cyvozo.logger.AppLogger;

public class PushTransActivity extends CyvoZoBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_push);

        Intent intent = getIntent();
        AppLogger.log("flutter", "Route onCreate " + intent);
        if (intent == null) {
            finish();
            return;
        }

        // The extra may be missing, so model can be null; conversion and launch failures are only
        // printed.
        PushModel model = (PushModel) intent.getSerializableExtra("PUSH_MODEL");
        try {
            String stringData = JsonUtils.toJson(model);
            Intent flutterIntent = new Intent(this, FlutterActivity.class);
            flutterIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            flutterIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The push reaches Flutter as a JSON string under EXTRA_PUSH, not as the Serializable
            // model.
            flutterIntent.putExtra("EXTRA_PUSH", stringData);
            startActivity(flutterIntent);

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        // The click is tracked after the launch attempt, even if that attempt failed, but only
        // when a model is present.
        if (model != null) {
            PushTracker.trackClick(model);
        }

        finish();
    }
}
