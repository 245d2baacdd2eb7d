/*
 * RSA tests for CryptEngine covering text longer than one block, bytes with a high first byte,
 * files with empty lines, in-place replacement, missing settings, keys in properties form and
 * malformed keys. Two tests swap the static CryptEnv.p and restore it in finally.
 */
package org.eltalio.encryption;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Properties;

import org.eltalio.encryption.algorithms.KeyFormatException;
import org.eltalio.encryption.algorithms.Rsa;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RsaTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Fresh 512-bit pair; the constructor takes the private key first, so k[1] is private and k[0]
	 * public. CryptEnvTest reuses this.
	 */
	static CryptEngine engine()
	{
		String[] k = new Rsa().generateKey(512);
		return new CryptEngine(new Rsa(k[1], k[0]));
	}

	@Test
	public void textRoundTripsWhateverItsFirstCharacter()
	{
		CryptEngine e = engine();
		String enc = e.encryptText("Übung macht den Meister");
		assertFalse(enc.contains("Übung"));
		assertEquals("Übung macht den Meister", e.decryptText(enc));
		// Eight copies of 25 characters give 200 characters, more than one 64-byte block of a
		// 512-bit key holds.
		String longer = "Übung macht den Meister. ".repeat(8);
		assertEquals(longer, e.decryptText(e.encryptText(longer)));
	}

	@Test
	public void bytesRoundTripWithHighFirstByte() throws Exception
	{
		CryptEngine e = engine();
		// 0xF0 is negative as a signed byte, and a zero follows it; both must survive the round
		// trip.
		byte[] in = { (byte) 0xF0, 0, 7, (byte) 0x80 };
		assertArrayEquals(in, e.decryptBytes(e.encryptBytes(in)));
	}

	@Test
	public void fileRoundTripsWithEmptyLine() throws Exception
	{
		CryptEngine e = engine();
		File f = tmp.newFile("lines.txt");
		Files.write(f.toPath(), "one\n\nthree\n".getBytes());
		File enc = e.encryptFile(f);
		assertEquals(f.getAbsolutePath() + ".enc", enc.getPath());
		File dec = e.decryptFile(enc);
		assertEquals(f.getAbsolutePath() + ".dec", dec.getPath());
		assertEquals("one\n\nthree\n", new String(Files.readAllBytes(dec.toPath())));
	}

	@Test
	public void fileReplacedInPlaceIsRestoredInPlace() throws Exception
	{
		Rsa rsa = new Rsa();
		CryptEngine e = new CryptEngine(rsa);
		File f = tmp.newFile("inplace.txt");
		Files.write(f.toPath(), "secret\n".getBytes());
		// An Rsa without keys yields null and leaves the file unchanged.
		assertNull(e.encryptFile(f));
		assertEquals("secret\n", new String(Files.readAllBytes(f.toPath())));
		// Generating keys on the same instance arms the engine that already holds it.
		rsa.generateKey(512);
		// Now the file itself is overwritten with ciphertext and returned.
		assertEquals(f, e.encryptFile(f));
		assertFalse(new String(Files.readAllBytes(f.toPath())).contains("secret"));
		assertEquals(f, e.decryptFile(f));
		assertEquals("secret\n", new String(Files.readAllBytes(f.toPath())));
	}

	@Test
	public void fileWorksWithoutSettingsAndKeepsInputWithoutEnding() throws Exception
	{
		CryptEngine e = engine();
		File f = tmp.newFile("plain.txt");
		Files.write(f.toPath(), "text\n".getBytes());
		Properties loaded = CryptEnv.p;
		// With no settings loaded, names still default to ".enc" and ".dec".
		CryptEnv.p = null;
		try
		{
			assertEquals(f.getAbsolutePath() + ".dec", e.decryptFile(e.encryptFile(f)).getPath());
			CryptEnv.p = new Properties();
			// With extension removal on, a ciphertext file whose name has no extension must still
			// decrypt to the original text.
			CryptEnv.p.setProperty("file.extension.remove", "true");
			File cipher = new File(tmp.getRoot(), "cipher");
			assertTrue(e.encryptFile(f).renameTo(cipher));
			assertEquals("text\n", new String(Files.readAllBytes(e.decryptFile(cipher).toPath())));
		}
		finally
		{
			// Put the loaded settings back for the other tests.
			CryptEnv.p = loaded;
		}
	}

	@Test
	public void propertyFileKeysWork() throws Exception
	{
		Properties p = new Properties();
		// The generated text is in properties format, under rsa.private.key and rsa.public.key.
		p.load(new StringReader(new Rsa().generatePropertyFileKey(512)));
		CryptEngine e = new CryptEngine(new Rsa(p.getProperty("rsa.private.key"), p.getProperty("rsa.public.key")));
		assertEquals("key", e.decryptText(e.encryptText("key")));
	}

	@Test
	public void malformedKeysThrow()
	{
		Rsa rsa = new Rsa();
		// A key without braces, without a comma, or missing its closing brace must throw
		// KeyFormatException.
		assertThrows(KeyFormatException.class, () -> rsa.setPublicKey("3,5"));
		assertThrows(KeyFormatException.class, () -> rsa.setPublicKey("{35}"));
		assertThrows(KeyFormatException.class, () -> rsa.setPrivateKey("{3,5"));
	}
}
