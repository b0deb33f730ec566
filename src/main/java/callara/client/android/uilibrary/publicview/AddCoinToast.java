/*
 * Shows a brief toast in the centre of the screen with a custom layout that pairs a message with a
 * signed count, on whichever activity ActivitiesHelper reports as topmost.
 */
package callara.client.android.uilibrary.publicview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import callara.client.android.utils.ActivitiesHelper;

import dravidor.client.android.R;

public class AddCoinToast {
    public AddCoinToast() {
    }

    @SuppressLint("SetTextI18n")
    public void show(String content, int count) {
        // If there is no top activity, nothing is shown. Any exception while inflating or showing
        // is printed and swallowed, so callers never receive it.
        try {
            Activity topActivity = ActivitiesHelper.getInstance().getTopActivity();
            if (topActivity != null) {
                View view = LayoutInflater.from(topActivity).inflate(R.layout.view_add_coin_toast, null);
                TextView contentView = view.findViewById(R.id.content);
                TextView countView = view.findViewById(R.id.count);
                contentView.setText(content);
                // Zero and positive counts get an explicit plus sign, so 5 shows "+5" and 0 shows
                // "+0". Negative numbers already carry their minus sign, so -3 shows "-3".
                if (count >= 0) {
                    countView.setText("+" + count);
                } else {
                    countView.setText("" + count);
                }
                Toast toast = new Toast(topActivity);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(view);
                toast.show();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
