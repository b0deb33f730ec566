package callara.client.android.retrofit.mime;

import java.io.IOException;
import java.io.InputStream;

/**
 * Binary data read as a stream. Each call of in() continues the same stream.
 */
public interface TypedInput {

    InputStream in() throws IOException;
}
