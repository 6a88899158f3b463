package unnamed;

/**
 * Request result class, representing http result
 *
 */
public final class RequestResult {

    /**
     * Holds the response body on success, or the exception text or a localized message on failure.
     */
    public String message;
    ErrorType errorType;

    public RequestResult(ErrorType type, String message) {
        this.message = message;
        this.errorType = type;
    }

}
