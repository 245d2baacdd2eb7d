/*
 * Records the wall-clock milliseconds at which run executes; time stays zero until then.
 */
package org.eltalio.encryption;

public class TimeThread extends Thread
{
	public long time;	
	public TimeThread()
	{
		time = 0;
	}
	public void run() 
	{
		time = System.currentTimeMillis();
	}
}
