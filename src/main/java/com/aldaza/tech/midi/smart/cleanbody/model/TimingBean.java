/*
 * Byte fields for open and close hour, minute and enabled flags, plus enabled and repeat.
 */
package com.aldaza.tech.midi.smart.cleanbody.model;

public class TimingBean {

    public byte openHours;
    public byte openMinutes;
    public byte openEnabled;
    public byte closeHours;
    public byte closeMinutes;
    public byte closeEnabled;
    public byte enabled;
    public byte repeat;

}
