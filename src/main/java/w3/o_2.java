package w3;

/**
 * Checks of method arguments.
 */
public final class o_2 {

    /**
     * Throws a NullPointerException with the given message when the value is null.
     *
     * @param value   The value to check.
     * @param message The message of the exception.
     */
    public static void l(final Object value, final String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }
}
