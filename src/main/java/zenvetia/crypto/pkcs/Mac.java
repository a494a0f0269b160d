package zenvetia.crypto.pkcs;

/**
 * init must come before update and doFinal, which throw IllegalStateException otherwise. doFinal
 * returns the Mac to its state after the last init, so another message can be MACed under the same
 * key without calling init again.
 */
public interface Mac{

    /**
	 *
     * Initialise the Mac.
     *
     * @param key the key.
     * @exception IllegalArgumentException if the key argument is
     * inappropriate.
     */
    void init(byte[] key) throws IllegalArgumentException;

    /**
	 *
     * Getter for the algorithm name
     *
     * @return algorithm name
     * @see     #getMacSize()
     */
    String getAlgorithmName();

    /**
	 *
     * Getter for the mac size
     *
     * @return mac size
     * @see     #getAlgorithmName()
     */
    int getMacSize();

    /**
	 *
     * Add a single byte to the mac for processing.
     *
     * @param in the byte to be processed.
     * @exception IllegalStateException if the Mac is not initialised.
     */
    void update(byte in) throws IllegalStateException;

    /**
	 *
     * @param in    the array containing the input.
     * @param inOff      the index in the array the data begins at.
     * @param len        the length of the input starting at inOff.
     * @exception IllegalStateException if the Mac is not initialised.
     */
    void update(byte[] in, int inOff, int len) throws IllegalStateException;

    /**
     * Compute the final stage of the Mac writing the output to the out
     * parameter.
     * <p>
     * doFinal leaves the Mac in the same state it was after the last
     * init.
     *
     * @param out the array the Mac is to be output to.
     * @param outOff the offset within out that the Mac is to be output at.
     * @return the number of bytes written into out.
     */
    int doFinal(byte[] out, int outOff) throws IllegalStateException;

    /**
     * Reset the mac generator.
     */
    void reset();

}
