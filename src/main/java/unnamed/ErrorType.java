package unnamed;

/**
 * Enum type specifying the type of errors that can occur.
 */
public enum ErrorType {
    /**
     * executeRequest yields only NONE_ERROR, CONNECTION_TIMEOUT or CONNECTION_ERROR. TOKEN_ERROR
     * is set when the reply is read.
     */
    NONE_ERROR, CONNECTION_ERROR, TOKEN_ERROR, BAD_CARD_ERROR, CONNECTION_TIMEOUT;
}
