/*
 * Runs on its own thread. After a five-second pause it encrypts the file's ".bak" sibling through
 * a new CryptEngine for the given CryptType and prints its progress. If the pause is interrupted,
 * the interruption is printed and encryption still goes ahead.
 */
package org.eltalio.encryption;

import java.io.File;

public class RecallThread extends Thread
{
	CryptType type;
	File file;
	public RecallThread(CryptType type,File file)
	{
		this.type = type;
		this.file = file;
	}
	
	public void run() 
	{
		File bakFile = new File(file.getPath() + ".bak");
		System.out.println("Starting recall on file in 5 secs: " + bakFile.getPath());
		try 
		{
			sleep(5000);
		} 
		catch (Exception ex) 
		{
			System.out.println(ex.getMessage());
		}
		System.out.println("Encrypting File...");
		 
	    CryptEngine engine = new CryptEngine(type);
	    engine.encryptFile(bakFile);
		
		System.out.println("...done!");
	}
}
