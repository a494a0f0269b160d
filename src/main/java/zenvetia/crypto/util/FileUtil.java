package zenvetia.crypto.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * FileUtil Class
 */
public class FileUtil {

	/**
	 * Reads a whole file. A missing file throws FileNotFoundException.
	 * @param fileName - file name
	 * @return file contents
	 */
	public static byte[] readBytesFromFileName(String fileName) throws IOException {
		FileInputStream fis = new FileInputStream(fileName);
		try {
			return fis.readAllBytes();
		} finally {
			fis.close();
		}
	}

	/**
	 * Writes data to a file, replacing its contents.
	 * @param data - data
	 * @param fileName - file name
	 */
	public static void writeBytesToFile(byte[] data, String fileName) throws IOException {
		FileOutputStream fos = new FileOutputStream(new File(fileName));
		try {
			fos.write(data);
		} finally {
			fos.close();
		}
	}
}
