/*
 * Declares drop-down actions for long taps, taps and item picks, each given a tap count.
 */
package com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.Spiner;

public interface ISpiner {

    public void showAsDrop_LongChick(int tapCount);

    public void showAsDrop_Chick(int tapCount);

    public void selectItem(int tapCount);
}
