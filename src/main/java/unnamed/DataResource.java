/*
 * Each constructor sets one field and leaves the other null, so callers tell success from failure
 * by checking error.
 */
package unnamed;

/**
 * Result of a repository call: the data, or the error that stopped it.
 */
public class DataResource<T> {
    public T data;
    public ResultError error;

    public DataResource(T data) {
        this.data = data;
    }

    public DataResource(ResultError error) {
        this.error = error;
    }

    public T getData() {
        return data;
    }

    public ResultError getError() {
        return error;
    }
}
