/*
 * Adds no fields or behaviour; the constructor passes code and message straight to ApiError.
 */
package unnamed;

/**
 * The error of a DataResource: the same server error as ApiError, under the name the welfare
 * screen reads.
 */
public class ResultError extends ApiError {
    public ResultError(int code, String message) {
        super(code, message);
    }
}
