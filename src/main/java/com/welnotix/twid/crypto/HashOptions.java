/*
 * Per-call signature settings built fluently through Builder. TwcaCrypto.verifySignature passes
 * hashType to the native library and falls back to the defaults when the options are null.
 */
package com.welnotix.twid.crypto;

/**
 * 簽章用雜湊演算法
 */
public final class HashOptions {
	/**
	 * 雜湊方法 (0: legacy, 1: default)
	 */
	public int hashType = 1;

	public boolean usePss;

	public static final class Builder {
		public HashOptions options;

		public Builder() {
			options = new HashOptions();
		}

		public Builder withHashTypeLegacy() {
			options.hashType = 0;
			return this;
		}

		public Builder withHashTypeDefault() {
			options.hashType = 1;
			return this;
		}

		public Builder withPss() {
			options.usePss = true;
			return this;
		}
	}
}
