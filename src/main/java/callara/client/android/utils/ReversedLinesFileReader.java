package callara.client.android.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Reads a text file line by line from its end: hands on to Apache Commons IO's
 * ReversedLinesFileReader.
 */
public class ReversedLinesFileReader {

    private final org.apache.commons.io.input.ReversedLinesFileReader mReader;

    public ReversedLinesFileReader(File file, int blockSize, Charset charset) throws IOException {
        mReader = new org.apache.commons.io.input.ReversedLinesFileReader(file, blockSize, charset);
    }

    /**
     * The previous line, or null at the start of the file.
     */
    public String readLine() throws IOException {
        return mReader.readLine();
    }

    public void close() throws IOException {
        mReader.close();
    }
}
