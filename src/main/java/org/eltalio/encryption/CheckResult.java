/*
 * Holds a check result code, either Check_OK or Check_ERROR, together with a byte array; the
 * setters store these values and the getters return them.
 */
package org.eltalio.encryption;

public class CheckResult
{
	static final int Check_OK = 1;
	static final int Check_ERROR = 0;
	int result;
	byte[] content_without_hmac;
	
	public void setResult(int r){
		result = r;
	}
	public void setContent(byte[] b){
		content_without_hmac = b;
	}
	public byte[] getContent(){
		return(content_without_hmac);
	}
	public int getResult(){
		return(result);
	}

}
