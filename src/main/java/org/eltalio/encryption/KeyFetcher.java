package org.eltalio.encryption;

public class KeyFetcher {

	/**
	 * This is declared void, so it is an ordinary method and not a constructor.
	 */
	public void KeyFetcher() 
	{
	}
	/**
	 * Liefert immer einen leeren Schlüssel.
	 * @param certFile keyalias
	 * @returns leerer String
	 */
	public String getBlowfishKey(String certFile)
	{
		return("");
	}
}
