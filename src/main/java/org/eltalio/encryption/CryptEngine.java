package org.eltalio.encryption;

import java.io.File;

/**
 * Passes every call to the CryptType given at construction. The methods synchronize on this
 * engine, so one engine runs one operation at a time.
 */
public class CryptEngine
{
	private CryptType ct;

	public CryptType getCryptType()
	{
		return ct;
	}

	/**
	 *
	 * @param cryptType Verschlüsselungsverfahren
	 */
	public CryptEngine(CryptType cryptType)
	{
		ct = cryptType;
	}

	/**
	 * Loads the settings only on the first successful call; later calls keep what was already
	 * loaded.
	 */
	public static void loadProperty()
	{
		CryptEnv.loadProps();
	}

	/**
	 * @param file ist die zu verschlüsselnde Datei. Als Rückgabe erhaelt man
	 *              die verschlüsselte Datei mit der angehaengten Endung .enc
	 */
	public synchronized File encryptFile(File file)
	{
		return ct.encryptFile(file);
	}

	/**
	 * @param file ist die zu entschlüsselnde Datei. Als Rückgabe erhaelt man
	 *              die unverschlüsselte Datei mit der angehaengten Endung .dec
	 */
	public synchronized File decryptFile(File file)
	{
		return ct.decryptFile(file);
	}

	/**
	 * @param txt ist der zu verschlüsselnde String. Als Rückgabe erhaelt man
	 *            den verschlüsselten String
	 */
	public synchronized String encryptText(String txt)
	{
		return ct.encryptText(txt);
	}

	/**
	 * @param txt ist der zu entschlüsselnde String. Als Rückgabe erhaelt man
	 *            den unverschlüsselten String
	 */
	public synchronized String decryptText(String txt)
	{
		return ct.decryptText(txt);
	}

	/**
	 * @param in ist zu verschlüsselndes byte Array
	 */
	public synchronized byte[] encryptBytes(byte[] in)
			throws EncryptionException
	{
		byte[] out = ct.encryptBytes(in);
		// The CryptType reports failure with null. Here it becomes an EncryptionException, so
		// callers of the byte methods never get null back.
		if (out == null)
		{
			throw new EncryptionException("Key not valid!");
		}
		else
		{
			return out;
		}
	}

	/**
	 * @param in Byte-Array, zu entschlüesseln.
	 */
	public synchronized byte[] decryptBytes(byte[] in)
			throws EncryptionException
	{
		byte[] out = ct.decryptBytes(in);
		if (out == null)
		{
			throw new EncryptionException("Key or ciphertext is not valid!");
		}
		else
		{
			return out;
		}
	}

	/**
	 * Gibt die übergebene Datei unverändert zurück.
	 *
	 * @param file Datei
	 */
	public synchronized File linkFile(File file)
	{
		return file;
	}
}
