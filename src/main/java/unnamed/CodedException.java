/*
 * An AdException that also carries an int code. The constructor without a code stores -1, and
 * every other constructor stores the code passed to it.
 */
package unnamed;

public class CodedException extends AdException {

    private final int code;

    public CodedException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public CodedException(int code, String message, AdException.ErrorType type) {
        super(message, type);
        this.code = code;
    }

    public CodedException(int code, String message) {
        super(message);
        this.code = code;
    }

    public CodedException(String message, ErrorType type) {
        super(message, type);
        this.code = -1;
    }

    public int getCode() {
        return code;
    }
}
