/*
 * Loads one shared Properties set from the first idmcrypt.properties file found in a fixed list of
 * candidate paths. The set and the file it came from are kept in static fields, so every caller in
 * the process reads the same settings through getProperty. getProperty falls back to the caller's
 * default while nothing is loaded. saveProps writes back to that same file, so it needs a prior
 * successful loadProps to have set both p and propFile.
 */
package org.eltalio.encryption;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

public class CryptEnv
{
	public static Properties p;
	public static File propFile;
	static Logger logger = Logger.getLogger("CryptEnv");

	public static boolean loadProps() 
	{
		// The file is loaded only once. While p is set, later calls return true without touching
		// the disk.
		if (p == null) 
		{
            try 
            {
            	// Candidates are tried in order and the first one that exists wins. If none
            	// exists, propFile keeps the last candidate and the method returns false.
            	propFile = new File("./classes/idmcrypt/idmcrypt.properties");
            	if (!propFile.exists())
            	{
	            	propFile = new File("./idmcrypt/idmcrypt.properties");
            	}
            	if (!propFile.exists())
            	{
	            	propFile = new File("idmcrypt.properties");
            	}
            	if (!propFile.exists())
            	{
	            	propFile = new File("./idmcrypt.properties");
            	}
            	if (!propFile.exists())
            	{
	            	propFile = new File(".\\idmcrypt.properties");
            	}
            	if (!propFile.exists())
            	{
	            	propFile = new File("c:/novell/nds/conf/idmcrypt.properties");
            	}
            	if (!propFile.exists())
            	{
	            	propFile = new File("/etc/opt/examplevendor/idmcrypt.properties");
            	}

            	if (propFile.exists())
            	{
            		FileInputStream propFileS = new FileInputStream(propFile);
            		p = new Properties();
            		p.load(propFileS);
            		propFileS.close();
            	}
            	else
            	{
            		return(false);
            	}
            	
       }
       catch (Exception e)
       {
    	   // Any read error is logged and reported as false instead of being thrown.
    	   logger.error(e.toString());
    	   return(false);
       }
    }
    return(true);
  }

	/**
	 * Liefert den Wert der Einstellung key, oder def, wenn keine Einstellungen geladen sind.
	 */
	public static String getProperty(String key, String def)
	{
		return p == null ? def : p.getProperty(key, def);
	}

  public static void saveProps()  {
    try  {
      FileOutputStream propFileS = new FileOutputStream(propFile);
      p.store(propFileS, "CryptEnv PROPS");
      propFileS.close();
      logger.info("Properties saved");
    }
    catch (Exception e) {
    	logger.error(e.toString());
    }
  }
	
}
