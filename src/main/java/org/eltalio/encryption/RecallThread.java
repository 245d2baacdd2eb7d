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
		String bakFile = file.getPath();
		File bF = new File(bakFile + ".bak");
		System.out.println("Starting recall on file in 5 secs: " + bF.getPath());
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
	    engine.encryptFile(bF);
		
		System.out.println("...done!");
	}
}
