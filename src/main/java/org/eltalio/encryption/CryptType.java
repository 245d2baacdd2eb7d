/*
 * Declares paired encrypt and decrypt operations on files, text and byte arrays, which each
 * algorithm implements for CryptEngine to run.
 */
package org.eltalio.encryption;

import java.io.File;

/**
 * Verschlüsselungsverfahren, das die CryptEngine ausführt.
 */
public abstract class CryptType
{
	protected abstract File encryptFile(File file);

	protected abstract File decryptFile(File file);

	protected abstract String encryptText(String txt);

	protected abstract String decryptText(String txt);

	protected abstract byte[] encryptBytes(byte[] in);

	protected abstract byte[] decryptBytes(byte[] in);
}
