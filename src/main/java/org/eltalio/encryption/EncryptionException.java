/*
 * Checked exception carrying only a message, thrown by CryptEngine.decryptBytes on undecryptable
 * input.
 */
package org.eltalio.encryption;

public class EncryptionException extends Exception
{
	public EncryptionException(String message)
	{
		super(message);
	}
}
