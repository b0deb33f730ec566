package callara.client.android.retrofit.mime;

import java.io.IOException;
import java.io.InputStream;

/**
 * Binary data with a mime type, read as a stream. Each call of in() continues the same stream.
 */
public interface TypedInput {

    String mimeType();

    long length();

    InputStream in() throws IOException;
}
