/*
 * Plain holder pairing a menu name, an int icon value and a class.
 */
package com.zenledex.hystagelight.SystemDefinedLevel.Menu;

public class Menu {
    public String menuName;
    public int menuIcon;
    public Class cls;
}
