package zenvetia.crypto.pkcs;

/**
 * A digest takes any number of updates and then doFinal. doFinal writes getDigestSize() bytes
 * starting at outOff, so out needs at least that much room past outOff. It leaves the digest
 * reset, so a new message can start without calling reset.
 */
public interface Digest{

    /**
     *
     *Getter for the algorithm name
     *
     *@return     algorithm name
     *@see     #getDigestSize()
     */
    String getAlgorithmName();
    
    /**
     *
     *Getter for the digest size
     *@return digest size
     *@see     #getAlgorithmName()
     */
    int getDigestSize();

    /**
     *
     *update message with a single byte
     *@param in                    input byte
     */
    void update(byte in);

    /**
     *
     *update message with an array of bytes
     *
     *@param in                    input byte array
     *@param inOff                 starting offset into the byte array
     *@param len                   length of input from in
     */
    void update(byte[] in, int inOff, int len);

    /**
     *
     *Close the digest, producing the final digest value. The doFinal
     *call leaves the digest reset.
     *
     *@param out has enough space for the hash value
     *@param outOff arbitrary offset of hash value
     *@return the length of message digest value
     *@see     #reset()
     */
    int doFinal(byte[] out, int outOff);

    /**
     *
     *Reset the digest back to it's initial state.
     */
    void reset();
    
}
