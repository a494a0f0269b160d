package zenvetia.core.javax.crypto;

/**
 * Base class of the signature engines of the ZenveTia provider
 */
public abstract class SignatureSpi extends java.security.SignatureSpi {
}
