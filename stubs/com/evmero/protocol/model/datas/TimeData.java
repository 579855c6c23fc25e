package com.evmero.protocol.model.datas;

import java.util.Calendar;
import java.util.Locale;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
/** A device date and time (local fields; month 1..12). */
public class TimeData {
    private int year, month, day, hour, minute, second, weekDay;
    public TimeData() {}
    public TimeData(int year, int month, int day, int hour, int minute, int second, int weekDay) {
        this.year = year; this.month = month; this.day = day; this.hour = hour; this.minute = minute; this.second = second; this.weekDay = weekDay;
    }
    /** From epoch seconds, in the phone's time zone. */
    public TimeData(long epochSeconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(epochSeconds * 1000L);
        year = c.get(Calendar.YEAR); month = c.get(Calendar.MONTH) + 1; day = c.get(Calendar.DAY_OF_MONTH);
        hour = c.get(Calendar.HOUR_OF_DAY); minute = c.get(Calendar.MINUTE); second = c.get(Calendar.SECOND);
        weekDay = c.get(Calendar.DAY_OF_WEEK);
    }
    public int getYear() { return year; }
    public void setYear(int v) { year = v; }
    public int getMonth() { return month; }
    public void setMonth(int v) { month = v; }
    public int getDay() { return day; }
    public void setDay(int v) { day = v; }
    public int getHour() { return hour; }
    public void setHour(int v) { hour = v; }
    public int getMinute() { return minute; }
    public void setMinute(int v) { minute = v; }
    public int getSecond() { return second; }
    public void setSecond(int v) { second = v; }
    public int getWeekDay() { return weekDay; }
    public void setWeekDay(int v) { weekDay = v; }
    /** Epoch seconds of these fields in the phone's time zone. */
    public long getTimestampSeconds() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute, second);
        return c.getTimeInMillis() / 1000L;
    }
    public String getDateForDb() { return String.format(Locale.ROOT, "%04d-%02d-%02d", year, month, day); }
    public String toFullDateTimeString() {
        return String.format(Locale.ROOT, "%04d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, minute, second);
    }
    @Override public String toString() { return toFullDateTimeString(); }
}
