/*
 * Holds a four-int rectangle, created at once so that rect is never null.
 */
package com.talbetra.wuhanmetro.entity;

public class Site {
public int[] rect = new int[4];
}
