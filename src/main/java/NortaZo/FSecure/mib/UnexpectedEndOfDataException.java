package NortaZo.FSecure.mib;

import com.fsecure.common.io.FIOException;

/**
 * A MIB stream that ends before the MIB does.
 */
public final class UnexpectedEndOfDataException extends FIOException {

    private static final long serialVersionUID = 7725937425216003151L;

    public UnexpectedEndOfDataException(String message, Throwable cause, String localizedMessage) {
        super(message, cause, localizedMessage);
    }
}
