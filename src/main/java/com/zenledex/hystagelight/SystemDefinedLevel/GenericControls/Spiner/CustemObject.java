/*
 * Holds one display string for spinner lists, returned by toString.
 */
package com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.Spiner;

public class CustemObject {

	public String data = "";
	public String toString()
	{
		return data;
	}
}
