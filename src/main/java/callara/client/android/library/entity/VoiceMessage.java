package callara.client.android.library.entity;

import android.net.Uri;

/**
 * A voice chat message (type 3): the recording, local with the remote copy as backup, and its
 * length in seconds.
 */
public class VoiceMessage {
    public Uri voiceUri;
    public Uri voiceUriBackup;
    public int time;
}
