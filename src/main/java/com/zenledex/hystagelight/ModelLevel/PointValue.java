/*
 * Plain holder pairing a value with point index, distance, radian.
 */
package com.zenledex.hystagelight.ModelLevel;

public class PointValue {
    public double value;
    public int pointIndex;
    public double distance;
    public double radian;
}
