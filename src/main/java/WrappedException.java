/**
 * A RuntimeException wrapping a cause, whose message is the given context string instead of the
 * cause's.
 */
final class WrappedException extends RuntimeException {
    String context;

    WrappedException(Throwable cause, String context) {
        super(cause);
        this.context = context;
    }

    public String getMessage() {
        return context;
    }
}
