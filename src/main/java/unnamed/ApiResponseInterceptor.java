/*
 * Times each HTTP call, buffers and logs the response body, and reports an "api_info" event when
 * the call looks failed. intercept times only chain.proceed, reads the body text from a copy of
 * the buffer, and uses isJsonString as a gate before pulling "code" and "msg" out of a JSON
 * object. An event map goes to Logger and Analytics when the HTTP status is not 200 or the body
 * code is not 0. The response is passed back unchanged.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs API responses and tracks calls that failed or returned a non-zero result code.
 */
public class ApiResponseInterceptor implements Interceptor
{
    public static final String TAG = "TrackIntercept";
    public final Charset utf8Charset = Charset.forName("UTF-8");

    /**
     * Accepts only text wrapped in matching braces or brackets that also parses as a JSON object
     * or array. For example "[1,2]" is true, while "{oops}" fails parsing, is printed and yields
     * false.
     */
    public boolean isJsonString(String result) {
        if (StringUtils.isEmpty(result)) {
            return false;
        }

        if (result.startsWith("{") && result.endsWith("}")) {
            try {
                new JSONObject(result);
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (result.startsWith("[") && result.endsWith("]")) {
            try {
                new JSONArray(result);
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        final Request request = chain.request();
        // The timer stops as soon as proceed returns, before the body is read below, so "time"
        // excludes reading the body.
        final long startTime = System.currentTimeMillis();
        final Response response = chain.proceed(request);
        final long endTime = System.currentTimeMillis();
        final long duration = endTime - startTime;

        ResponseBody body = response.body();

        final BufferedSource source = body.source();
        // Loads the body into the source's buffer without consuming it, so the caller can still
        // read it afterwards.
        source.request(Long.MAX_VALUE); // Buffer the entire body.
        final Buffer buffer = source.buffer();

        Charset charset = utf8Charset;
        MediaType contentType = body.contentType();
        if (contentType != null) {
            try {
                // Uses the Content-Type charset parameter and falls back to UTF-8 when it has
                // none. An unsupported charset leaves UTF-8 in place.
                charset = contentType.charset(utf8Charset);
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            }
        }
        // Reading from a clone leaves the original buffer untouched, and the returned response
        // still needs it.
        final Buffer bufferCopy = buffer.clone();
        String rBody = bufferCopy.readString(charset);
        Logger.log(TAG, "rBody : " + rBody);
        try {
            HttpUrl requestUrl = response.request().url();
            int responseCode = response.code();
            String responseMessage = response.message();

            // Stays -1 when the body is not a JSON object (an array, say) or has no "code". Since
            // -1 is non-zero, such a 200 response is tracked.
            int rCode = -1;
            String rMsg = null;
            if (isJsonString(rBody) && rBody.startsWith("{")){
                final JSONObject jsonObject = new JSONObject(rBody);
                if (jsonObject.has("code")) {
                    // A non-numeric "code" throws here. The outer catch swallows it, so nothing is
                    // logged or tracked for that call.
                    rCode = jsonObject.getInt("code");
                }
                if (jsonObject.has("msg")) {
                    rMsg = jsonObject.getString("msg");
                }
            }

            Map<String, Object> map = null;
            // Example: status 200 with {"code":0} tracks nothing. Status 200 with {"code":5}
            // tracks r_code "5". Status 500 is tracked whatever the body holds.
            if (responseCode == 200) {
                if (rCode != 0) {
                    map = new HashMap<>();
                    map.put("category",
                            "api_info");
                    map.put("url",
                            requestUrl.toString());
                    map.put("response_code",
                            responseCode);
                    map.put("response_message",
                            responseMessage);
                    map.put("r_msg",
                            rMsg);
                    map.put("r_code",
                            ""+rCode);
                    map.put("time",
                            duration);

                    Logger.log(TAG, new JSONObject(map).toString());
                    Analytics.getInstance().track(map);
                }
            } else {
                map = new HashMap<>();
                map.put("category",
                        "api_info");
                map.put("url",
                        requestUrl.toString());
                map.put("response_code",
                        responseCode);
                map.put("response_message",
                        responseMessage);
                map.put("r_msg",
                        rMsg);
                map.put("r_code",
                        ""+rCode);
                map.put("time",
                        duration);

                Logger.log(TAG, new JSONObject(map).toString());
                Analytics.getInstance().track(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }
}
