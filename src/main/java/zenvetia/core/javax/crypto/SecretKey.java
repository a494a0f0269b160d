package zenvetia.core.javax.crypto;

/**
 * Secret (symmetric) key of the ZenveTia engines
 */
public interface SecretKey extends javax.crypto.SecretKey {
}
