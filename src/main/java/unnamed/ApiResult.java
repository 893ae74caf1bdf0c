/*
 * Each constructor sets one field and leaves the other null, so a null error means success even
 * when data is null too, as with every Void call.
 */
package unnamed;

/**
 * The outcome of one server call: either the parsed data, or an error. getError() is null on
 * success.
 */
public class ApiResult<T> {
    public final T data;
    public final ApiError error;

    public ApiResult(T data) {
        this.data = data;
        this.error = null;
    }

    public ApiResult(ApiError error) {
        this.data = null;
        this.error = error;
    }

    public ApiError getError() {
        return error;
    }

    public T getData() {
        return data;
    }
}
