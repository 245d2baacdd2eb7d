/*
 * Thrown by the Rsa key setters when a key string is not in the braces-and-comma form.
 */
package org.eltalio.encryption.algorithms;

public class KeyFormatException extends Exception
{
  public KeyFormatException() {super();}
}
