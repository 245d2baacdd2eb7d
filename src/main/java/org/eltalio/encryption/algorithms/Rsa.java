/*
 * Implements RSA by direct modular exponentiation behind the CryptType calls. A key is a decimal
 * string "{exponent,modulus}". Rsa holds the public exponent e, the private exponent d and the
 * modulus q, which are set either by the setters or by the two key generators. Every byte and text
 * call goes through encryptBlocks or decryptBlocks, which split the data into blocks smaller than
 * the modulus and join their Base64 ciphertexts with colons. The file methods apply the text calls
 * one line at a time. Both constructors start all three numbers at zero, so a key must be set or
 * generated before any encryption.
 */
package org.eltalio.encryption.algorithms;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.StringJoiner;

import org.apache.log4j.Logger;
import org.bouncycastle.util.encoders.Base64;
import org.eltalio.encryption.CryptEnv;
import org.eltalio.encryption.CryptType;

/**
 * Functions to perform RSA encryption.
 * 
 *
 */
public class Rsa extends CryptType
{
	static Logger logger = Logger.getLogger("Rsa");
	/**
	 * The public key is e and q, and the private key is d and q. Both setters write q, so
	 * whichever key is set last decides the modulus.
	 */
	private BigInteger e, d, q;
	/**
	 * Stays true with the no-argument constructor. The two-key constructor replaces it from
	 * file.orginal.replace, defaulting to false, once properties are loaded.
	 */
	boolean replaceFile = true;

	/**
	 * Konstruktor
	 */
	public Rsa()
	{
		CryptEnv.loadProps();
		e = BigInteger.ZERO;
		d = BigInteger.ZERO;
		q = BigInteger.ZERO;
	}

	/**
	 * Konstruktor
	 */
	public Rsa(String privKey, String pubKey)
	{
		CryptEnv.loadProps();
		e = BigInteger.ZERO;
		d = BigInteger.ZERO;
		q = BigInteger.ZERO;
		try
		{
			// The private key is set first, so the modulus kept is the public key's. If the
			// private key is malformed, the exception also skips setPublicKey, which leaves e at
			// zero.
			setPrivateKey(privKey);
			setPublicKey(pubKey);
		}
		catch (KeyFormatException ex)
		{
			logger.error(ex.getMessage());
		}

		try
		{
			if (CryptEnv.p != null)
			{
				replaceFile = Boolean.valueOf(
						CryptEnv.p.getProperty("file.orginal.replace", "false"))
						.booleanValue();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Each input line is encrypted on its own and written with a line separator to the input name
	 * plus encExt; for example, notes.txt becomes notes.txt.enc with the default. If a stream
	 * failed to open, its variable stays null, the loop throws, and the method returns null.
	 */
	public File encryptFile(File file)
	{
		File outfile = null; // the encrypted File object
		File infile = file; // the File to encrypt
		BufferedReader in = null;
		BufferedWriter out = null;
		String encExt = CryptEnv.getProperty("file.extension.encryption",
				"enc");
		try
		{
			outfile = new File(infile.getAbsolutePath() + "." + encExt);
		}
		catch (Exception ex)
		{
			logger.error(ex.getMessage());
		}
		try
		{
			in = new BufferedReader(new FileReader(infile));
		}
		catch (Exception fnf)
		{
			logger.error(fnf.getMessage());
		}
		try
		{
			out = new BufferedWriter(new FileWriter(outfile));
		}
		catch (Exception fnf)
		{
			logger.error(fnf.getMessage());
		}
		try
		{
			String readStr = "";
			String encStr = "";
			while ((readStr = in.readLine()) != null)
			{
				encStr = encryptText(readStr);
				out.write(encStr);
				out.newLine();
			}
			in.close();
			out.flush();
			out.close();
		}
		catch (Exception e)
		{
			logger.error(e.getMessage());
			return (null);
		}
		// The original is deleted and the ciphertext is renamed onto its path, so the returned
		// File names the encrypted content. The results of delete and rename are only printed.
		if (replaceFile)
		{
			String name = file.getAbsolutePath();
			boolean succ2 = file.delete();
			if (succ2)
			{
				System.out.println("File delete ok.");
			}
			boolean success = outfile.renameTo(new File(name));
			if (success)
			{
				System.out.println("File rename ok.");
			}
			return (file);
		}
		return (outfile);
	}

	public File decryptFile(File file)
	{
		File outfile = null; // the decrypted File object
		File infile = file; // the encrypted File
		BufferedReader in = null;
		BufferedWriter out = null;
		String encExt = CryptEnv.getProperty("file.extension.encryption",
				"enc");
		String decExt = CryptEnv.getProperty("file.extension.decryption",
				"dec");
		boolean removeExt = Boolean
				.valueOf(
						CryptEnv.getProperty("file.extension.remove", "false"))
				.booleanValue();
		boolean deleteEnc = Boolean
				.valueOf(
						CryptEnv.getProperty("file.remove.cleartext", "true"))
				.booleanValue();
		// For example, "/a/x.txt.enc" becomes "/a/x.txt". With file.extension.remove false it then
		// gets ".dec" appended, giving "/a/x.txt.dec". A name without the encryption suffix always
		// gets ".dec", so the output never overwrites the input.
		try
		{
			String newname = infile.getAbsolutePath();
			if (newname.endsWith("." + encExt))
			{
				// endsWith has already confirmed the suffix, so the last occurrence of encExt is
				// that suffix, and the -1 also drops its dot.
				newname = newname.substring(0, newname.lastIndexOf(encExt) - 1);
			}
			if (!removeExt || newname.equals(infile.getAbsolutePath()))
			{
				newname = newname + "." + decExt;
			}
			outfile = new File(newname);
		}
		catch (Exception ex)
		{
			logger.error(ex.getMessage());
		}
		try
		{
			in = new BufferedReader(new FileReader(infile));
		}
		catch (Exception fnf)
		{
			logger.error(fnf.getMessage());
		}
		try
		{
			out = new BufferedWriter(new FileWriter(outfile));
		}
		catch (Exception fnf)
		{
			logger.error(fnf.getMessage());
		}
		try
		{
			String readStr = "";
			String decStr = "";
			while ((readStr = in.readLine()) != null)
			{
				decStr = decryptText(readStr);
				out.write(decStr);
				out.newLine();
			}
			in.close();
			out.flush();
			out.close();
		}
		catch (Exception e)
		{
			logger.error(e.getMessage());
			return (null);
		}
		if (replaceFile)
		{
			String name = file.getAbsolutePath();
			boolean succ2 = file.delete();
			if (succ2)
			{
				System.out.println("File delete ok.");
			}
			boolean success = outfile.renameTo(new File(name));
			if (success)
			{
				System.out.println("File rename ok.");
			}
			return (file);
		}
		return (outfile);
	}

	/**
	 * Strings are converted to bytes and back with the platform default charset.
	 */
	public String encryptText(String txt)
	{
		return encryptBlocks(txt.getBytes());
	}

	public String decryptText(String txt)
	{
		return new String(decryptBlocks(txt));
	}

	/**
	 * Returns the bytes of the colon-joined Base64 string; decryptBytes rebuilds that string
	 * before splitting it.
	 */
	public byte[] encryptBytes(byte[] bytes)
	{
		return encryptBlocks(bytes).getBytes();
	}

	public byte[] decryptBytes(byte[] bytes)
	{
		return decryptBlocks(new String(bytes));
	}

	/**
	 * Verschlüsselt b in Blöcken, die kleiner als der Modul sind; die Blöcke
	 * stehen in Base64, durch ":" getrennt.
	 */
	private String encryptBlocks(byte[] b)
	{
		int size = blockSize();
		StringJoiner out = new StringJoiner(":");
		// The i == 0 test forces one block even for empty input. That block encrypts the value
		// zero, and decryption strips it back to no bytes.
		for (int i = 0; i == 0 || i < b.length; i += size)
		{
			// For example, 50 bytes with a block size of 24 give blocks 0-24, 24-48 and 48-50, so
			// the output has three Base64 parts and two colons.
			byte[] block = Arrays.copyOfRange(b, i, Math.min(i + size, b.length));
			// The block is read as an unsigned number. The sign byte that toByteArray may prepend
			// is kept so that the signed BigInteger constructor in decryptBlocks reads a
			// non-negative value.
			byte[] c = new BigInteger(1, block).modPow(e, q).toByteArray();
			out.add(new String(Base64.encode(c)));
		}
		return out.toString();
	}

	/**
	 * Entschlüsselt die Blöcke von encryptBlocks; jeder Block vor dem letzten
	 * wird vorne wieder auf die volle Blockgröße mit Nullen aufgefüllt.
	 */
	private byte[] decryptBlocks(String txt)
	{
		int size = blockSize();
		String[] blocks = txt.split(":");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < blocks.length; i++)
		{
			byte[] c = unsigned(new BigInteger(Base64.decode(blocks[i])).modPow(d, q).toByteArray());
			// Blocks before the last were full size when encrypted, so leading zero bytes lost as
			// the number shrank are put back. For example, with size 24 a 22-byte result gets two
			// zeros in front.
			if (i < blocks.length - 1)
			{
				out.writeBytes(new byte[Math.max(0, size - c.length)]);
			}
			out.writeBytes(c);
		}
		return out.toByteArray();
	}

	/**
	 * Größte Zahl Bytes, deren Wert stets kleiner als der Modul ist.
	 */
	private int blockSize()
	{
		// A 200-bit modulus is at least 2^199, so (200-1)/8 = 24 bytes are always below it, since
		// 24 bytes are below 2^192. While q is still zero the result is 1.
		return Math.max(1, (q.bitLength() - 1) / 8);
	}

	/**
	 * Entfernt das Vorzeichen-Byte, das toByteArray voranstellen kann.
	 */
	private static byte[] unsigned(byte[] c)
	{
		// toByteArray gives a leading zero byte only as a sign byte or for the value zero, which
		// therefore becomes an empty array.
		if (c[0] == 0)
		{
			return Arrays.copyOfRange(c, 1, c.length);
		}
		return c;
	}

	public String generatePropertyFileKey(int bits)
	{
		// Each prime gets at least 100 bits.
		if (bits < 100)
		{
			bits = 100;
		}
		BigInteger a = BigInteger.ZERO;
		BigInteger b = BigInteger.ZERO;
		BigInteger q = BigInteger.ZERO;
		BigInteger ggt = BigInteger.ZERO;
		BigInteger kgv = BigInteger.ZERO;
		BigInteger e = BigInteger.ZERO;
		BigInteger d = BigInteger.ZERO;
		// The loop retries while e equals d. For example, the primes 11 and 13 give lcm(10,12) =
		// 60, then e = 12, which is stepped down to 11. Since 11*11 = 121 ≡ 1 mod 60, d is also
		// 11, and the loop draws new primes.
		while (e.subtract(d).equals(BigInteger.ZERO))
		{
			a = getBigPrime(bits);
			b = getBigPrime(bits);
			q = a.multiply(b); // q: RSA-Modul (public)
			ggt = (a.subtract(BigInteger.ONE)).gcd(b.subtract(BigInteger.ONE));
			// lcm(a-1, b-1) is computed as the product divided by the gcd.
			kgv = (a.subtract(BigInteger.ONE)).multiply(
					b.subtract(BigInteger.ONE)).divide(ggt);
			// e starts at a fifth of the lcm and steps down until it is coprime with it, which
			// modInverse needs in order to find d.
			e = (kgv.divide(new BigInteger("5"))); // e: (public)
			while (!kgv.gcd(e).equals(BigInteger.ONE))
			{
				e = (e.subtract(BigInteger.ONE));
			}
			d = e.modInverse(kgv); // d: ist privat
		}
		this.e = e;
		this.d = d;
		this.q = q;
		// Produces property-file lines that hold the new keys in the form the setters parse; the
		// keys are also installed on this instance.
		String out = "#Leave the key as it is for the propertyfile. For manual use only remove e.g.'rsa.public.key = '"
				+ "\nrsa.public.key = {"
				+ e
				+ ","
				+ q
				+ "}"
				+ "\nrsa.private.key = {" + d + "," + q + "}";
		return out;
	}

	/**
	 * Uses the same derivation as generatePropertyFileKey but returns {e,q} and {d,q} as an array.
	 * The keys are also installed on this instance.
	 */
	public String[] generateKey(int bits)
	{
		if (bits < 100)
		{
			bits = 100;
		}
		BigInteger a = BigInteger.ZERO;
		BigInteger b = BigInteger.ZERO;
		BigInteger q = BigInteger.ZERO;
		BigInteger ggt = BigInteger.ZERO;
		BigInteger kgv = BigInteger.ZERO;
		BigInteger e = BigInteger.ZERO;
		BigInteger d = BigInteger.ZERO;
		while (e.subtract(d).equals(BigInteger.ZERO))
		{
			a = getBigPrime(bits);
			b = getBigPrime(bits);

			q = a.multiply(b); // q: RSA-Modul (public)
			ggt = (a.subtract(BigInteger.ONE)).gcd(b.subtract(BigInteger.ONE));
			kgv = (a.subtract(BigInteger.ONE)).multiply(
					b.subtract(BigInteger.ONE)).divide(ggt);
			e = (kgv.divide(new BigInteger("5"))); // e: (public)
			while (!kgv.gcd(e).equals(BigInteger.ONE))
			{
				e = (e.subtract(BigInteger.ONE));
			}
			d = e.modInverse(kgv); // d: ist privat
		}
		this.e = e;
		this.d = d;
		this.q = q;
		String[] out = { "{" + e + "," + q + "}", "{" + d + "," + q + "}" };
		return out;
	}

	public String getPublicKey()

	{
		return "{" + e + "," + q + "}";
	}

	public String getPrivateKey()
	{
		return "{" + d + "," + q + "}";
	}

	private BigInteger getBigPrime(int length)
	{
		// With certainty 5, each number is prime with a probability above 1 - 1/32.
		return new BigInteger(length, 5, new SecureRandom());
	}

	public void setPublicKey(String key) throws KeyFormatException
	{
		// The key needs a comma, a leading "{" and a trailing "}". For example, "{65537,3233}"
		// splits at the first comma into e = 65537 and q = 3233. A non-numeric part makes
		// BigInteger throw NumberFormatException.
		if (key.indexOf(",") == -1)
		{
			throw new KeyFormatException();
		}
		if (!key.startsWith("{"))
		{
			throw new KeyFormatException();
		}
		if (!key.endsWith("}"))
		{
			throw new KeyFormatException();
		}
		key = key.substring(1, key.length() - 1);
		int komma = key.indexOf(",");
		String e = key.substring(0, komma);
		String q = key.substring(komma + 1, key.length());
		this.e = new BigInteger(e);
		this.q = new BigInteger(q);
	}

	/**
	 * Parses the same format as setPublicKey but fills d and q.
	 */
	public void setPrivateKey(String key) throws KeyFormatException
	{
		if (key.indexOf(",") == -1)
		{
			throw new KeyFormatException();
		}
		if (!key.startsWith("{"))
		{
			throw new KeyFormatException();
		}
		if (!key.endsWith("}"))
		{
			throw new KeyFormatException();
		}
		key = key.substring(1, key.length() - 1);
		int komma = key.indexOf(",");
		String d = key.substring(0, komma);
		String q = key.substring(komma + 1, key.length());
		this.d = new BigInteger(d);
		this.q = new BigInteger(q);
	}
}
