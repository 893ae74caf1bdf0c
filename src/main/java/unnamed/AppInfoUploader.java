/*
 * send returns at once, and the request runs later on the shared worker pool. It goes through
 * ApiClient's intercepted httpClient with json as the body exactly as given, unlike post, which
 * builds its own body. No envelope is read, so only the HTTP status reaches the log.
 */
package unnamed;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts an app-info report (a JSON object) to the app server's api/uploadAppInfo, on a worker
 * thread. The answer is only logged.
 */
public class AppInfoUploader {
    public static final String TAG = "AppInfoUploader";

    public static void send(final String json) {
        AppExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ApiClient client = ApiClient.getInstance();
                Request request = new Request.Builder()
                        .url(client.getBaseUrl() + "api/uploadAppInfo")
                        .post(RequestBody.create(json, ApiClient.JSON))
                        .build();
                // The body is never read; closing the response here releases its connection.
                try (Response response = client.httpClient.newCall(request).execute()) {
                    Logger.i(TAG, "upload: " + response.code());
                } catch (Exception e) {
                    Logger.e(TAG, "upload failed: " + e);
                }
            }
        });
    }
}
