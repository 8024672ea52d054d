/*
 * setHotArea reads rf as left, top, width and height, then sets x and y to the integer centre.
 */
package com.talbetra.wuhanmetro.entity;

public class HotArea {
public int[] drawRect;
public String key;
public int x, y;

public void setHotArea(int[] rf)
{
	drawRect = rf;
	x = rf[0] + rf[2] / 2;
	y = rf[1] + rf[3] / 2;
}
}
