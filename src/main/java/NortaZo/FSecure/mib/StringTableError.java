/*
 * Holds one string-table line that could not be applied: its number, a message and a localized
 * message, all fixed at construction; MIB.loadStringTable adds these to the list it is given.
 */
package NortaZo.FSecure.mib;

/**
 * A line of a string table that could not be applied.
 */
public final class StringTableError {

    private final int lineNumber;

    private final String message;

    private final String localizedMessage;

    public StringTableError(int lineNumber, String message, String localizedMessage) {
        this.lineNumber = lineNumber;
        this.message = message;
        this.localizedMessage = localizedMessage;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public String getMessage() {
        return message;
    }

    public String getLocalizedMessage() {
        return localizedMessage;
    }
}
