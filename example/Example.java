import java.io.File;

import org.eltalio.encryption.CryptEngine;
import org.eltalio.encryption.algorithms.Blowfish;
import org.eltalio.encryption.algorithms.Rsa;

/**
 * Encrypts and decrypts a text and a file with RSA and with Blowfish.
 * Run from the project root (it holds idmcrypt.properties), see README.md.
 */
public class Example
{
	/**
	 * args[0] is the text and args[1] the file path; fewer than two arguments throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static void main(String[] args)
	{
		// The keys go in as (keys[1], keys[0]), the same order RsaTest.engine uses.
		String[] keys = new Rsa().generateKey(512);
		run("RSA", new CryptEngine(new Rsa(keys[1], keys[0])), args[0], new File(args[1]));
		run("Blowfish", new CryptEngine(new Blowfish(Blowfish.generateKey(128))), args[0], new File(args[1]));
	}

	static void run(String name, CryptEngine engine, String text, File file)
	{
		String enc = engine.encryptText(text);
		System.out.println(name + " text: " + enc + " -> " + engine.decryptText(enc));
		File encFile = engine.encryptFile(file);
		System.out.println(name + " file: " + encFile + " -> " + engine.decryptFile(encFile));
	}
}
