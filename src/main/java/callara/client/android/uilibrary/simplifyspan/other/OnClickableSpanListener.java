package callara.client.android.uilibrary.simplifyspan.other;

import android.widget.TextView;

/**
 * Called when a clickable part of a built text is tapped, with the view and the tapped text.
 */
public interface OnClickableSpanListener {

    void onClick(TextView tv, String clickableText);
}
