package callara.client.android.retrofit.client;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs the adapter's requests on an OkHttp 3 client.
 */
public class Ok3Client {

    private final OkHttpClient mClient;

    public Ok3Client(OkHttpClient client) {
        mClient = client;
    }

    public Response execute(Request request) throws IOException {
        return mClient.newCall(request).execute();
    }

    /**
     * Cancels every queued or running request whose URL contains the given text.
     */
    public void cancel(String url) {
        for (Call call : mClient.dispatcher().queuedCalls()) {
            if (call.request().url().toString().contains(url)) {
                call.cancel();
            }
        }
        for (Call call : mClient.dispatcher().runningCalls()) {
            if (call.request().url().toString().contains(url)) {
                call.cancel();
            }
        }
    }
}
