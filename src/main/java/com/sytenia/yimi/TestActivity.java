/*
 * Manual test screen for the native video views. A sender view and a player view fill the same
 * container. The buttons routed to onClick switch which view is visible and start preview,
 * sending, playback or player release. Every click first checks the video permissions and, if any
 * are still denied, asks for them instead of acting.
 */
package com.sytenia.yimi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sytenia.yimi.nativeui.api.RoomPlayerView;
import com.sytenia.yimi.nativeui.api.VideoSenderView;
import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.mechanism.permission.PermissionChecker;

import java.util.List;

public class TestActivity extends Activity implements InkePermission.PermissionCallbacks {
    VideoSenderView videoSenderView;
    RoomPlayerView roomPlayerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_activity);
        FrameLayout container = findViewById(R.id.container);
        videoSenderView = new VideoSenderView(this);
        // Auto preview is off, so preview starts only when the preview button calls startPreview.
        videoSenderView.setAutoPreview(false);
        container.addView(videoSenderView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));


        // Both views fill the container, and the player is added second, so it is drawn on top
        // while both are visible.
        roomPlayerView = new RoomPlayerView(this);
        container.addView(roomPlayerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void onClick(View view) {
        // A non-empty array of denied permissions triggers a request with code 100 and the click
        // is dropped. The user has to tap again after a grant, since the callbacks below do
        // nothing.
        String[] notGrandPermission = PermissionChecker.findDenied(this, PermissionChecker.VIDEO_PERMISSIONS);
        if (notGrandPermission != null && notGrandPermission.length > 0) {
             InkePermission.requestPermissions(this, AppContext.getString(R.string.apply_for_permission), 100, notGrandPermission);
        } else {
            // The view id picks the action, and an id not listed here does nothing.
            switch (view.getId()) {
                case R.id.preview:
                    videoSenderView.setVisibility(View.VISIBLE);
                    roomPlayerView.setVisibility(View.GONE);
                    videoSenderView.startPreview();
                    break;
                case R.id.send:
                    videoSenderView.setVisibility(View.VISIBLE);
                    roomPlayerView.setVisibility(View.GONE);
                    videoSenderView.startSend("","");
                    break;
                case R.id.play:
                    videoSenderView.setVisibility(View.GONE);
                    roomPlayerView.setVisibility(View.VISIBLE);
                    roomPlayerView.startPlay("http://live-pull.example/live/1563178728285245.flv?ikDnsOp=1&ikHost=ws&ikOp=0&codecInfo=8192&ikLog=0&dpSrc=6&push_host=live-push.example&msUid=100219&msSmid=&ikMinBuf=2900&ikMaxBuf=3600&ikSlowRate=0.9&ikFastRate=1.1");
                    break;
                // Stopping keeps the player view visible and only releases its player.
                case R.id.stopPlay:
                    videoSenderView.setVisibility(View.GONE);
                    roomPlayerView.setVisibility(View.VISIBLE);
                    roomPlayerView.releasePlayer();
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is passed to InkePermission with this activity as the callback receiver,
        // which is why the callbacks interface is implemented.
        InkePermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }
}
