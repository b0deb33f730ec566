/*
 * Reads a raw resource line by line as UTF-8 and returns the text with line breaks kept. A read
 * failure is rethrown as an unchecked exception.
 */
package callara.client.android.petstar.ui.media.video.preview.gpuvideo.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads a text resource (a shader in res/raw) into a string.
 */
public class TextResourceReader {

    public static String readTextFileFromResource(Context context, int resourceId) {
        StringBuilder body = new StringBuilder();
        InputStream inputStream = context.getResources().openRawResource(resourceId);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line terminators, so each line gets '\n' back; "a\nb" comes out
                // as "a\nb\n".
                body.append(line).append('\n');
            }
        } catch (IOException e) {
            throw new RuntimeException("Could not open resource: " + resourceId, e);
        } finally {
            // The stream is closed after both success and failure; an error while closing is only
            // printed.
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return body.toString();
    }
}
