package com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.DateTimeSelceted;

import java.util.Date;

/**
 * Listener for the date time picker.
 * 
 * 
 */
public abstract class SlideDateTimeListener {
    /**
     * Method that is called when you have selected a date
     *
     * @param date the date
     */
    public abstract void onDateTimeSet(Date date);

    /**
     * Method that is called when you cancel the date picker
     */
    public void onDateTimeCancel(){
        // Doing nothing...
    }
}
