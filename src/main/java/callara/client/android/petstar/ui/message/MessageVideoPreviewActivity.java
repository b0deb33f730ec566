/*
 * Opens a full-screen preview of one video message passed in the Intent extra "video", and tapping
 * the root view closes it.
 */
package callara.client.android.petstar.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import callara.client.android.library.entity.VideoMessage;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.publicview.MessageVideoView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public class MessageVideoPreviewActivity extends PetstarActivity {

    /**
     * A null activity makes this a no-op; the message travels as a Serializable extra.
     */
    public static void launch(Activity context, VideoMessage video) {
        if (context == null) {
            return;
        }
        context.startActivity(new Intent(context, MessageVideoPreviewActivity.class)
                .putExtra("video", video));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        VideoMessage video = (VideoMessage) getIntent().getSerializableExtra("video");
        // Without the extra, the screen closes before any layout is inflated.
        if (video == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_video_message_preview);

        MessageVideoView videoView = (MessageVideoView) findViewById(R.id.videoview);

        videoView.setupVideoMessageBean(video, false, false);

        // A tap anywhere on the root view closes the preview.
        findViewById(R.id.root).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }
}
