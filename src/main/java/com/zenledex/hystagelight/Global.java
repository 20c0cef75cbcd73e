/*
 * App-wide mutable statics: an init flag starting true and lamp info text.
 */
package com.zenledex.hystagelight;

public class Global{
	public static boolean isInit = true;
	public static String lampInfo = "";

}
