/*
 * Second-level settings screen with three rows that open the video-play message, chat-background
 * and language screens. It has no state of its own: onSafeCreate sets the layout and title bar and
 * wires the click listeners. The chat-background and video rows use OnNotFastClickListener, while
 * the language row uses a plain View.OnClickListener. onSafeResume only calls the superclass.
 */
package callara.client.android.petstar.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.message.theme.ChoiceChatBackgroundCommActivity;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public class SettingCommActivity extends PetstarActivity {
    /**
     * Does nothing when given a null activity.
     */
    public static void launch(Activity activity) {
        if(activity != null) {
            Intent starter = new Intent(activity, SettingCommActivity.class);
            activity.startActivity(starter);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_comm);
        initTitleBar();
        View chatbgLayout = findViewById(R.id.layout_chat_bg);
        View videoLayout = findViewById(R.id.layout_video_play);
        View language_layout = findViewById(R.id.layout_language);

        videoLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                VideoPlayMessageSettingActivity.launch(getActivity());
            }
        });

        chatbgLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                ChoiceChatBackgroundCommActivity.launch(getActivity());
            }
        });

        // Unlike the other rows, this one uses a plain View.OnClickListener rather than
        // OnNotFastClickListener.
        language_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingLanguageActivity.launch(getActivity());
            }
        });

    }

    @Override
    protected void onSafeResume() {
        super.onSafeResume();
    }

    /**
     * Sets up a back arrow that finishes this screen, the screen title and a hidden right-hand
     * view, the same setup as the main settings screen but with a different title string.
     */
    private void initTitleBar() {
        TitleBar shareTitleBar = (TitleBar) findViewById(R.id.titleBar);
        shareTitleBar.setLeftViewIsBack();
        shareTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_598));
        shareTitleBar.setRightViewIsGone();
        shareTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }
}
