/*
 * Tests for the shared CryptEnv settings, RecallThread and TimeThread. The settings test points
 * CryptEnv at a temporary properties file and restores the shipped path and value in a finally
 * block.
 */
package org.eltalio.encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CryptEnvTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void savePropsWritesChangedSetting() throws Exception
	{
		// Succeeds only when idmcrypt.properties is found, so the test runs from the project root.
		assertTrue(CryptEnv.loadProps());
		File shipped = CryptEnv.propFile;
		File copy = tmp.newFile("idmcrypt.properties");
		// Saving into the temporary copy keeps the shipped file unchanged.
		CryptEnv.propFile = copy;
		CryptEnv.p.setProperty("file.extension.decryption", "plain");
		try
		{
			CryptEnv.saveProps();
		}
		finally
		{
			CryptEnv.propFile = shipped;
			CryptEnv.p.setProperty("file.extension.decryption", "dec");
		}
		Properties read = new Properties();
		try (FileInputStream in = new FileInputStream(copy))
		{
			read.load(in);
		}
		assertEquals("plain", read.getProperty("file.extension.decryption"));
	}

	@Test
	public void recallEncryptsBakFile() throws Exception
	{
		CryptEngine e = RsaTest.engine();
		File f = tmp.newFile("recall.txt");
		File bak = tmp.newFile("recall.txt.bak");
		Files.write(bak.toPath(), "backup\n".getBytes());
		// The thread gets recall.txt but is expected to encrypt the sibling recall.txt.bak into
		// recall.txt.bak.enc. That file's first line must decrypt, under the same engine's keys,
		// to "backup".
		RecallThread recall = new RecallThread(e.getCryptType(), f);
		recall.start();
		// Join before reading, so the thread has finished writing the .enc file.
		recall.join();
		File enc = new File(bak.getPath() + ".enc");
		assertEquals("backup", e.decryptText(Files.readAllLines(enc.toPath()).get(0)));
	}

	@Test
	public void timeThreadHoldsTimeItRan() throws Exception
	{
		long before = System.currentTimeMillis();
		TimeThread t = new TimeThread();
		t.start();
		t.join();
		// The recorded time must fall between the moments before start and after join.
		assertTrue(t.time >= before && t.time <= System.currentTimeMillis());
	}
}
