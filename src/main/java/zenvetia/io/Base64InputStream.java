package zenvetia.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * A FilterInputStream that decodes Base64 data.
 */
public class Base64InputStream
    extends FilterInputStream
{
    private byte[] headerBytes = null;
    private byte[] footerBytes = null;
    private byte[] pending = new byte[0];   // decoded bytes not yet handed out

    /**
     * Create a Base64InputStream, scanning the stream after
     * the header String.
     * It will end where a byte matching the first byte of the footer
     * is found, if any.
     *
     * @param in     the stream to read from after the header
     * @param header the beginning of the Base64InputStream
     * @param footer the end of the Base64InputStream
     */
    public Base64InputStream(InputStream in, String header, String footer) {
        super(in);
        if (header == null)
          return;
        try {
          headerBytes = header.getBytes();
          while ((in.available()>0) && (in.read() != headerBytes[0])) {}
          byte[] skipped = new byte[headerBytes.length];
          in.read(skipped);
          footerBytes = footer.getBytes();
        } catch (Exception e) {
          System.out.println(e.toString());
        }
    }

    /* Rough estimate of the decoded bytes left, based on the
     * encoded bytes available.
     */
    public int available()
        throws IOException
    {
        return in.available() * 4 / 5 ;
    }

    public int read()
        throws IOException
    {
        byte[] b = new byte[1];
        return read(b, 0, 1) == -1 ? -1 : b[0] & 0xff;
    }

    public int read(byte[] b)
        throws IOException
    {
        return read(b, 0, b.length);
    }

    public int read(byte[] b, int off, int len)
        throws IOException
    {
        int current = 0;
        byte[] input = new byte[4];

        while (current < len) {
            int index = 0;
            int pad = 0;
            while (pending.length == 0 && index < 4) {
                int r = in.read();
                if (r == -1) {
                    if (index > 0)
                        throw new IOException("Unexpected end of data encountered");
                    else
                        return current > 0 ? current : -1;
                }
                if (footerBytes != null && r == footerBytes[0]) {
                    in.skip(footerBytes.length);
                    return current > 0 ? current : -1;
                }
                if (r < '+' || r > 'z') {
                    continue;
                }
                if (r == '=')
                    ++pad;
                input[index] = (byte)r;
                ++index;
            }
            if (index == 4)
                pending = Arrays.copyOf(fromBase64(input), 3 - pad);
            int n = Math.min(pending.length, len - current);
            System.arraycopy(pending, 0, b, off + current, n);
            pending = Arrays.copyOfRange(pending, n, pending.length);
            current += n;
        }

        return current;
    }

    private static final byte[] fromBase64(byte[] in) {
        byte[] retval = new byte[3];
        int[] index = new int[4];
        for(int i=0;i<4;i++){
            byte r = in[i];
            if(r>96){
                index[i] = r - 71;
            }
            else if(r>64){
                index[i] = r - 65;
            }
            else if(r>47){
                index[i] = r + 4;
            }
            else if(r==43){
                index[i] = 62;
            }
            else if(r==47){
                index[i] = 63;
            }
        }
        retval[0]=(byte)(((index[0]&0xff)<<2)|((index[1]&0xff)>>4));
        retval[1]=(byte)(((index[1]&0xff)<<4)|((index[2]&0xff)>>2));
        retval[2]=(byte)(((index[2]&0xff)<<6)|(index[3]&0xff));
        return retval;
    }
}
