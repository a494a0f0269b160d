package zenvetia.crypto.pkcs;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import zenvetia.core.javax.crypto.MessageDigest;
import zenvetia.core.javax.crypto.spec.PBEParameterSpec;
import zenvetia.core.provider.pbe.PBEKey;
import zenvetia.core.provider.pbe.PBEKeyDerivation;

/**
 * PKCS #12 version 1.0
 *
*/

public class PKCS12KeyDerivation implements PBEKeyDerivation{

	/**
	 * Generate PKCS 12 derived Key
    */
    public byte[] generateKey(int opmode, MessageDigest md, Key key, AlgorithmParameterSpec params, int keyLen) throws InvalidKeyException, InvalidAlgorithmParameterException
    {
		// step 0 : option checking (mode 1..3)
		if (opmode < 1 || opmode > 3)
			throw new IllegalArgumentException ("Unrecognise or unsupported Mode");

		// The types are checked first so the casts below cannot fail.
		if ( !(key instanceof PBEKey))
			throw new InvalidKeyException ("Not a PBE Key");

		if ( !(params instanceof PBEParameterSpec))
			throw new InvalidAlgorithmParameterException ("Not PBE parameters");

		// step 1 : 초기 설정
		// - input P : password
		// - input Salt : saltValue
		// - hash algorithm의 block length 설정
		// - keylength : 위쪽에서 넘어 오는 keyLen

		byte [] keyBytes = ((PBEKey)key).getEncoded ();
		byte [] salt = ((PBEParameterSpec)params).getSalt ();
		int	iteration = ((PBEParameterSpec)params).getIterationCount ();
		// v is the hash block length and u the output length, in bytes. Both are 0 for a name not
		// listed below, and such a digest is refused.
		int v = getMessageDigestBlockSize(md);
		int u = getMessageDigestOutputSize(md);
		if (v == 0)
			throw new IllegalArgumentException ("Unrecognise or unsupported message digest: " + md.getAlgorithm());
		ByteArrayOutputStream I_stream = new ByteArrayOutputStream ();

		/*Step 2 : D - 의 대한 setting init
		v byte 
		1. Encrypt Mode : 초기 ENCRYPT_MODE=0x01 setting
		2. Decrty mode : 초기 DECRYPT_MODE=0x02 setting
		3. Mac Mode : 초기 MAC_MODE=0x03 setting
		//
		*/

		byte [] D = new byte [v];
		// Every one of the v bytes equals opmode: mode 1 with SHA gives 64 bytes of 0x01.
		for (int i = 0; i < D.length; i++)
		{
				D[i] = (byte)opmode;
		}
		byte [] I = null;
        // step 3:
        // Concatenate copies of the Salt together to create a string
        // * equivalent_key_length bits long (truncating the final partial
        // * copy, if necessary). Call this string S.
        //  Concatenate copies of the password P together to create a string
        // * equivalent_key_length bits long (truncating the final partial
        // * copy, if necessary). Call this string P.
        // S and P together To form a base key                
        try{
	        if (salt.length != 0)
	        {
	        	// The salt is repeated up to the next multiple of v. An 8-byte salt with v=64
	        	// gives 8 copies and no remainder. A 20-byte salt gives 3 copies plus 4 bytes.
	        	int Slen = v * (int)Math.ceil((double)salt.length/(double)v);
	        	for ( int i = 0; i < Slen/salt.length; i++)
	        	{
	        		I_stream.write (salt);
	        	}
				I_stream.write(salt, 0, Slen % salt.length);
	        }
	
	        // The password is stretched the same way. An empty salt or password adds nothing to I.
	        if (keyBytes.length != 0)
	        {
	        	int Plen = v * (int)Math.ceil((double)keyBytes.length/(double)v);
	        	for ( int i = 0; i < Plen/keyBytes.length; i++)
	        	{
	        		I_stream.write (keyBytes);
	        	}
				I_stream.write(keyBytes, 0, Plen % keyBytes.length);
	        }
	        I_stream.flush();
	        I = I_stream.toByteArray();
        	
        }catch(Exception err)
        {
        	err.printStackTrace();
        }finally{
        	if ( I_stream != null) I_stream.reset();
			if ( keyBytes != null) 
			{
				for (int i = 0; i < keyBytes.length; i++) keyBytes[i] = 0x0;
			}
        }


		// This is the number of u-byte blocks that cover keyLen. keyLen 16 with SHA (u=20) gives
		// 1, and keyLen 24 gives 2.
		int c = (int)Math.ceil((double)keyLen/(double)u);
		// A holds up to v*u bytes, 1280 for SHA, which bounds keyLen.
		byte [] A = new byte [v * u];
		// Step 5: loop 		

 		for ( int i = 0; i < c; i++)
		{
			md.reset ();
			md.update (D);
			md.update (I);
			for ( int n = 1; n < iteration; n++)
			{
				byte [] iter_data = md.digest ();
				md.reset();
				md.update(iter_data);
			}
			
			byte [] result = md.digest();
			
			byte[] B1 = new byte[v];
			// Repeats the hash to fill v bytes. For SHA (v=64, u=20), copies land at 0, 20 and 40,
			// and the arraycopy after the loop puts 4 more bytes at 60.
			for(int n = 1; n <= v/u; n++)
			{
				System.arraycopy(result, 0, B1, u*(n-1), result.length);
			}
			
			System.arraycopy(result, 0, B1, v/u*u, v%u);
			// The first u bytes of B1, the hash itself, become block i of A.
			System.arraycopy(B1, 0, A, i*u, u);
			if(I != null){
				for (int j = 1; j < (I.length - 1); j += v)
				{
					byte[] Ij_block = new byte[v];
					System.arraycopy(I, j - 1 , Ij_block , 0 , v);
					// unsigned Ij + B + 1 mod 2^(8v): keep the last v bytes, zero-padded on the left
					byte[] sum = new BigInteger(1, B1).add(BigInteger.ONE).add(new BigInteger(1, Ij_block)).toByteArray();
					int n = Math.min(v, sum.length);
					Ij_block = new byte[v];
					System.arraycopy(sum, sum.length - n, Ij_block, v - n, n);
					System.arraycopy(Ij_block, 0, I, j - 1, v);
				}
			}
		}
		byte[] result = new byte[keyLen];
		// Only the first keyLen bytes of A are returned.
		System.arraycopy(A, 0, result, 0, keyLen);
		return result;
	}

	/****************************************************************************************************/
	private static int getMessageDigestBlockSize(MessageDigest md)
	{
		// Block lengths for the recognised names only. Any other name yields 0.
		if (md.getAlgorithm().equals("SHA"))
			return 64;
		else if (md.getAlgorithm().equals("MD5"))
			return 64;
		else if (md.getAlgorithm().equals("MD2"))
			return 64;
		else if (md.getAlgorithm().equals("HAS160"))
			return 64;
		else
			return 0;
	}

	/****************************************************************************************************/
	private static int getMessageDigestOutputSize(MessageDigest md)
	{
		if (md.getAlgorithm().equals("SHA"))
			return 20;
		else if (md.getAlgorithm().equals("MD5"))
			return 16;
		else if (md.getAlgorithm().equals("MD2"))
			return 16;
		else if (md.getAlgorithm().equals("HAS160"))
			return 20;
		else
			return 0;
	}
}
