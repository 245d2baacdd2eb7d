/*
 * Round-trip tests for CryptEngine over Blowfish with fresh 128-bit keys, covering byte arrays,
 * text and files. Files are checked both written beside the input and replaced in place. The
 * in-place case changes the shared static CryptEnv.p settings and resets them before other tests
 * run.
 */
package org.eltalio.encryption;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.eltalio.encryption.algorithms.Blowfish;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BlowfishTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void bytesRoundTripAndGarbageThrows() throws Exception
	{
		CryptEngine e = new CryptEngine(new Blowfish(Blowfish.generateKeyBytes(128)));
		byte[] in = { 1, 2, 3, (byte) 0xFF };
		assertArrayEquals(in, e.decryptBytes(e.encryptBytes(in)));
		// Bytes that encryptBytes never produced must be rejected with EncryptionException.
		assertThrows(EncryptionException.class, () -> e.decryptBytes("Z2FyYmFnZQ==".getBytes()));
	}

	@Test
	public void textRoundTripsPrintable()
	{
		CryptEngine e = new CryptEngine(new Blowfish(Blowfish.generateKey(128)));
		String enc = e.encryptText("Blowfish Text");
		// Ciphertext must contain only Base64 alphabet characters.
		assertTrue(enc.matches("[A-Za-z0-9+/=]+"));
		assertEquals("Blowfish Text", e.decryptText(enc));
	}

	@Test
	public void fileRoundTripsAndInPlace() throws Exception
	{
		CryptEngine e = new CryptEngine(new Blowfish(Blowfish.generateKeyBytes(128)));
		File f = tmp.newFile("fish.txt");
		Files.write(f.toPath(), "one\n\nthree".getBytes());
		File dec = e.decryptFile(e.encryptFile(f));
		// The decrypted file is expected at the input's absolute path plus ".dec".
		assertEquals(f.getAbsolutePath() + ".dec", dec.getPath());
		assertEquals("one\n\nthree", new String(Files.readAllBytes(dec.toPath())));

		// Loading first makes CryptEnv.p exist; the flag is true only while the engine is built,
		// so the test expects the engine to keep the setting it saw then.
		CryptEngine.loadProperty();
		CryptEnv.p.setProperty("file.orginal.replace", "true");
		try
		{
			e = new CryptEngine(new Blowfish(Blowfish.generateKeyBytes(128)));
		}
		finally
		{
			// Reset so later tests sharing the static settings get separate output files again.
			CryptEnv.p.setProperty("file.orginal.replace", "false");
		}
		// In place, both calls return the same File, and after both the content is unchanged.
		assertEquals(f, e.encryptFile(f));
		assertEquals(f, e.decryptFile(f));
		assertEquals("one\n\nthree", new String(Files.readAllBytes(f.toPath())));
	}
}
