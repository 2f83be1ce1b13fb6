package caldaNor;

/**
 * Base64 with the standard alphabet and '=' padding: the picture travels as this text.
 */
public class Base64 {
	
	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	
	public static String encode(byte[] data){
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < data.length; i += 3){
			int n = (data[i] & 0xff) << 16;
			if (i + 1 < data.length)
				n |= (data[i + 1] & 0xff) << 8;
			if (i + 2 < data.length)
				n |= data[i + 2] & 0xff;
			//A group of 1 or 2 bytes gives 2 or 3 characters and is padded to 4
			for (int j = 0; j < 4; j++)
				text.append(i + j <= data.length ? ALPHABET.charAt((n >> (18 - 6 * j)) & 63) : '=');
		}
		return text.toString();
	}
	
	public static byte[] decode(String text){
		int padding = text.endsWith("==") ? 2 : text.endsWith("=") ? 1 : 0;
		byte[] data = new byte[text.length() / 4 * 3 - padding];
		for (int i = 0, k = 0; i < text.length(); i += 4){
			int n = 0;
			//'=' gives bits only to the bytes that padding leaves out
			for (int j = 0; j < 4; j++)
				n = n << 6 | (ALPHABET.indexOf(text.charAt(i + j)) & 63);
			for (int j = 0; j < 3 && k < data.length; j++)
				data[k++] = (byte) (n >> (16 - 8 * j));
		}
		return data;
	}
}
