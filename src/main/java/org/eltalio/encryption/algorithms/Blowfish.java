package org.eltalio.encryption.algorithms;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.eltalio.encryption.CryptEngine;
import org.eltalio.encryption.CryptEnv;
import org.eltalio.encryption.CryptType;

/**
 * Encryption functions using Blowfish, a 64-bit block cipher designed by Bruce Schneier.
 * 
 */
public class Blowfish extends CryptType
{
    /**
     * These three form "Blowfish/CBC/PKCS5Padding". Blowfish has an 8-byte block, which fixes the
     * IV length used below.
     */
    static String algorithmName = "Blowfish";
    static String algorithmMode = "CBC";
    static String algorithmPadding = "PKCS5Padding";
    
    byte[] input;
    byte[] output;


    boolean replaceFile; // replace the file with the encrypted version? default:true
    
    Key key; // the key
    Cipher cipher; // the cipher
    
    static Logger logger = Logger.getLogger("Blowfish");


    /**
     * Creates a new Blowfish instance with the given key
     * @param keyString key in the first element, optionally starting at "{"
     */
    public Blowfish(String[] keyString)
	{
	    CryptEngine.loadProperty();
	    // Keeps the text from "{" up to, but not including, the last character, and writes it back
	    // into the caller's array. For example, "k{abc}" becomes "{abc".
	    if (keyString[0].indexOf("{") >= 0)
	    {
	    	keyString[0] = keyString[0].substring(keyString[0].indexOf("{"), keyString[0].length()-1);
	    }
	    
	    // getBytes uses the platform charset, so the key bytes for non-ASCII text depend on it.
	    init(keyString[0].getBytes());
	}

	public Blowfish(byte[] keyBytes)
	{
		CryptEngine.loadProperty();
		init(keyBytes);
	}

    public Blowfish(Key key) {
    	
    	CryptEngine.loadProperty();
    	
    	// If the provider is already installed, this call changes nothing, so repeated
    	// construction does not stack copies of it.
    	Security.insertProviderAt(new BouncyCastleProvider(), 2);
    	
    	this.key = key;
    	
    	try {
    		// If no cipher is found, cipher stays null. Every later encrypt or decrypt then fails
    		// inside its catch-all and returns null.
    		cipher = Cipher.getInstance(algorithmName + "/" + algorithmMode + "/" + algorithmPadding);
    	} catch (NoSuchAlgorithmException e) {
    		logger.error(e.getMessage());
    	} catch (NoSuchPaddingException e) {
    		logger.error(e.getMessage());
    	} // to determine the cipher
    	// Replaces the file unless the setting says otherwise. The key must match
    	// "file.orginal.replace" exactly as spelled.
    	replaceFile = Boolean.valueOf(CryptEnv.getProperty("file.orginal.replace","true")).booleanValue();
    }
    
    private void init(byte[] keyBytes) 
    {
    	Security.insertProviderAt(new BouncyCastleProvider(), 2);
    	
    	key = new SecretKeySpec(keyBytes, algorithmName);
    	
    	try {
    		cipher = Cipher.getInstance(algorithmName + "/" + algorithmMode + "/" + algorithmPadding);
    	} catch (NoSuchAlgorithmException e) {
    		logger.error(e.getMessage());
    	} catch (NoSuchPaddingException e) {
    		logger.error(e.getMessage());
    	} // to determine the cipher
    	replaceFile = Boolean.valueOf(CryptEnv.getProperty("file.orginal.replace","true")).booleanValue();
    }

    /**
     * Encrypts a given file into file.enc (ending from file.extension.encryption)
     * 
     * @param file file to encrypt
     * @return encrypted file, the given file if it is replaced, null on error
     */
    protected File encryptFile(File file)
	{
		String encExt = CryptEnv.getProperty("file.extension.encryption", "enc");
		// With replaceFile, the input is overwritten. This works because the whole file is read
		// before the write starts.
		File outfile = replaceFile ? file : new File(file.getAbsolutePath() + "." + encExt);
		try
		{
			// If encryptBytes returns null, the write throws, the error is caught, and null is
			// returned.
			Files.write(outfile.toPath(), encryptBytes(Files.readAllBytes(file.toPath())));
			return outfile;
		}
		catch (Exception e)
		{
			logger.error(e.getMessage());
		}
		return null;
	}

    /**
     * Decrypts a given file into file.dec (ending from file.extension.decryption)
     * 
     * @param file file to decrypt
     * @return decrypted file, the given file if it is replaced, null on error
     */
    protected File decryptFile(File file)
	{
		String encExt = CryptEnv.getProperty("file.extension.encryption", "enc");
		String newname = file.getAbsolutePath();
		// Example with ext "enc": "/d/a.txt.enc" becomes "/d/a.txt" when file.extension.remove is
		// true, and "/d/a.txt.dec" when it is false. A name without ".enc" always gets ".dec", so
		// the output only takes the input path when replaceFile is set.
		if (newname.endsWith("." + encExt))
		{
			newname = newname.substring(0, newname.length() - encExt.length() - 1);
		}
		if (!Boolean.valueOf(CryptEnv.getProperty("file.extension.remove", "false")).booleanValue()
				|| newname.equals(file.getAbsolutePath()))
		{
			newname = newname + "." + CryptEnv.getProperty("file.extension.decryption", "dec");
		}
		File outfile = replaceFile ? file : new File(newname);
		try
		{
			Files.write(outfile.toPath(), decryptBytes(Files.readAllBytes(file.toPath())));
			return outfile;
		}
		catch (Exception e)
		{
			logger.error(e.getMessage());
		}
		return null;
	}

    /**
     * Encrypts a given String
     * 
     * @param txt Text to encrypt
     * @return Encrypted Text
     */
    protected String encryptText(String txt)
	{
		// The result is Base64, so it is plain ASCII text.
		return new String(encryptBytes(txt.getBytes()));
	}

    /**
     * Decrypts a given String.
     * 
     * @param txt Text to decrypt
     * @return Decrypted Text
     */
    protected String decryptText(String txt)
	{
		// txt must be the Base64 text produced by encryptText.
		return new String(decryptBytes(txt.getBytes()));
	}

    /**
     * Encrypts a given byte stream
     * 
     * @param in input Byte-array
     * @return encrypted byte Array
     */
    protected byte[] encryptBytes(byte[] in)
	{
		byte[] out = null;
		try
		{
			// Encryption and decryption must use the same 8-byte IV, or the first block will not
			// decrypt.
			byte iv[] = { 1, 2, 3, 4, 5, 6, 7, 8 };
			IvParameterSpec ivSpec = new IvParameterSpec(iv);
			// init is called on every use, so one cipher serves both directions in turn.
			cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);
			out = cipher.doFinal(in);
			// Example: 5 input bytes are padded to 8 cipher bytes, which become 12 Base64 bytes.
			out = Base64.encode(out);

		}
		catch (IllegalStateException e)
		{
			logger.error(e.getMessage());
		}
		catch (IllegalBlockSizeException e)
		{
			logger.error(e.getMessage());
		}
		catch (Exception e)
		{
			logger.error(e.getMessage());
		}
		// Returns null on any failure. CryptEngine turns that null into an EncryptionException.
		return out;
	}

    /**
     * Decrypts a given byte stream
     * 
     * @param in encrypted byte-array
     * @return decrypted byte-array
     */
    protected byte[] decryptBytes(byte[] in)
	{
		byte[] out = null;
		try
		{
			byte iv[] = { 1, 2, 3, 4, 5, 6, 7, 8 };
			IvParameterSpec ivSpec = new IvParameterSpec(iv);
			cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
			in = Base64.decode(in);
			out = cipher.doFinal(in);
		}
		catch (IllegalStateException e)
		{
			logger.error(e.getMessage());
		}
		catch (IllegalBlockSizeException e)
		{
			logger.error(e.getMessage());
		}

		catch (Exception e)
		{
			logger.error(e.getMessage());
		}
		return out;
	}

    /**
     * generates a secret key
     * 
     * @param bitlength
     * @return secret key
     */
    public static String[] generateKey(int bitlength) {
    	Security.insertProviderAt(new BouncyCastleProvider(), 2);
        try {
        	KeyGenerator keyGen = KeyGenerator.getInstance(algorithmName);
            // An unsupported size throws InvalidParameterException, which is not caught here.
            keyGen.init(bitlength);
            Key key = keyGen.generateKey();

            // The key bytes pass through the platform charset. generateKeyBytes returns the raw
            // bytes instead.
            return( new String[] {new String(key.getEncoded())});
        } catch (NoSuchAlgorithmException ex) {
            logger.error(ex.getMessage());
        }
        return( null );
    }

    /**
     * generates a secret key
     * 
     * @param bitlength
     * @return secret key
     */
    public static byte[] generateKeyBytes(int bitlength) {
    	Security.insertProviderAt(new BouncyCastleProvider(), 2);
        try {
        	KeyGenerator keyGen = KeyGenerator.getInstance(algorithmName);
            keyGen.init(bitlength);
            Key key = keyGen.generateKey();
            return(key.getEncoded());
        } catch (NoSuchAlgorithmException ex) {
            logger.error(ex.getMessage());
        }
        return( null );
    }
    
	private static BigInteger getBigPrime(int length)
    {
    	return new BigInteger (length, 5, new Random ());
    }
	
	protected String generatePropertyFileKey(int bitlength) {
		return null;
	}
}
