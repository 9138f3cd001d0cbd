/*
 * Integer codes for three background kinds: blur, solid color, or drawable.
 */
package com.calvotor.style.daguerre.frame;

public class BackgroundType {
    public static final int BgBlur = 0x00;
    public static final int BgColor = 0x01;
    public static final int BgDrawable = 0x02;
}
