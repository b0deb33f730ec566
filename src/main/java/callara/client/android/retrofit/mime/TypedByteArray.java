package callara.client.android.retrofit.mime;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A byte array with a mime type. in() gives one stream over the bytes, so successive reads
 * continue where the last stopped.
 */
public class TypedByteArray implements TypedInput, TypedOutput {

    private final String mMimeType;
    private final byte[] mBytes;
    private InputStream mIn;

    public TypedByteArray(String mimeType, byte[] bytes) {
        mMimeType = mimeType == null ? "application/unknown" : mimeType;
        mBytes = bytes;
    }

    @Override
    public String mimeType() {
        return mMimeType;
    }

    @Override
    public synchronized InputStream in() throws IOException {
        if (mIn == null) {
            mIn = new ByteArrayInputStream(mBytes);
        }
        return mIn;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(mBytes);
    }
}
