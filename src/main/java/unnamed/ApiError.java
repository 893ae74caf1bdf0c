/*
 * An immutable code/message pair. Envelope codes and HTTP statuses come through unchanged, and
 * server codes such as -3000 are negative too. So a client-side failure is recognised by comparing
 * with CODE_NETWORK or CODE_PARSE, not by the sign.
 */
package unnamed;

/**
 * A failed server call: the envelope's non-zero code and its msg, or a client-side failure
 * (no connection, unreadable reply) under one of the negative codes below.
 */
public class ApiError {
    /** The request never got an answer: refused connection, timeout, no network. */
    public static final int CODE_NETWORK = -1;
    /** An answer came, but it was not the JSON envelope the client reads. */
    public static final int CODE_PARSE = -2;

    public final int code;
    public final String message;

    public ApiError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    /**
     * Null when the envelope had no msg or a JSON-null one.
     */
    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "ApiError{code=" + code + ", message=" + message + "}";
    }
}
