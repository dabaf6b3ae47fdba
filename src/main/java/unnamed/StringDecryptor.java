/*
 * Holds a key unpacked from an embedded compressed block and decrypts strings with
 * StringCipher.convert; the constructor also loads two more blocks as the cipher's keys.
 */
package unnamed;

public final class StringDecryptor {
	private final byte[] firstBlock = { /* placeholder */ };
	private final byte[] secondBlock = { /* placeholder */ };
	// 用来储存密钥
	private final byte[] thirdBlock = { /* placeholder */ };
	private String key;
	private StringCipher cipher;

	public StringDecryptor() {
		this.cipher = new StringCipher();
		// 根据压缩会的内容进行解密处理；
		this.cipher.setPrimaryKey(Compressor.zipDecompress(firstBlock));
		// 根据压缩会的内容进行解密处理；
		this.cipher.setSecondaryKey(Compressor.zipDecompress(secondBlock));
		this.key = Compressor.zipDecompress(thirdBlock);
	}

	public final String decrypt(String data) {
		String text = null;
		try {
			text = StringCipher.convert(data, this.key);
		} catch (Exception e) {
			// Any failure returns an empty string, never null.
			text = "";
		}
		return text;
	}

}
