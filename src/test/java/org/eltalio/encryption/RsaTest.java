package org.eltalio.encryption;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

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
	}

	@Test
	public void bytesRoundTripWithHighFirstByte() throws Exception
	{
		CryptEngine e = engine();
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
		rsa.generateKey(512);
		CryptEngine e = new CryptEngine(rsa);
		File f = tmp.newFile("inplace.txt");
		Files.write(f.toPath(), "secret\n".getBytes());
		assertEquals(f, e.encryptFile(f));
		assertFalse(new String(Files.readAllBytes(f.toPath())).contains("secret"));
		assertEquals(f, e.decryptFile(f));
		assertEquals("secret\n", new String(Files.readAllBytes(f.toPath())));
	}

	@Test
	public void propertyFileKeysWork() throws Exception
	{
		Properties p = new Properties();
		p.load(new StringReader(new Rsa().generatePropertyFileKey(512)));
		CryptEngine e = new CryptEngine(new Rsa(p.getProperty("rsa.private.key"), p.getProperty("rsa.public.key")));
		assertEquals("key", e.decryptText(e.encryptText("key")));
	}

	@Test
	public void malformedKeysThrow()
	{
		Rsa rsa = new Rsa();
		assertThrows(KeyFormatException.class, () -> rsa.setPublicKey("3,5"));
		assertThrows(KeyFormatException.class, () -> rsa.setPublicKey("{35}"));
		assertThrows(KeyFormatException.class, () -> rsa.setPrivateKey("{3,5"));
	}
}
