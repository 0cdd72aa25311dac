package galois;

/** Thrown by TaggedWrapper.decode when a received word cannot be corrected. */
public final class DecodeException extends Exception {
    public DecodeException(String message) {
        super(message);
    }
}
