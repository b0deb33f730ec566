package callara.client.android.retrofit.mime;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Binary data with a mime type, written to a stream.
 */
public interface TypedOutput {

    String mimeType();

    void writeTo(OutputStream out) throws IOException;
}
