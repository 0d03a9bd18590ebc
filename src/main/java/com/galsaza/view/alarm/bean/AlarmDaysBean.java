package com.galsaza.view.alarm.bean;

/**
 * The week days an alarm repeats on: day 0 is Monday through day 6 Sunday. As the speaker keeps
 * them (an alarm's DaysSpecial) they are seven characters, '1' for a day set, Monday first. With no
 * day set the alarm rings once.
 */
public class AlarmDaysBean {

    private final boolean[] days = new boolean[7];
    private boolean once = true;

    /** Takes the days from their DaysSpecial form. */
    public void setDays(String daysSpecial) {
        for (int i = 0; i < 7; i++) {
            days[i] = daysSpecial != null && i < daysSpecial.length() && daysSpecial.charAt(i) == '1';
        }
        once = !hasDays();
    }

    /** The days in their DaysSpecial form. */
    public String getDays() {
        StringBuilder sb = new StringBuilder();
        for (boolean d : days) sb.append(d ? '1' : '0');
        return sb.toString();
    }

    public void addDay(int day) {
        if (day >= 0 && day < 7) days[day] = true;
    }

    public void removeDay(int day) {
        if (day >= 0 && day < 7) days[day] = false;
    }

    public boolean isDaySet(int day) {
        return day >= 0 && day < 7 && days[day];
    }

    public boolean hasDays() {
        for (boolean d : days) if (d) return true;
        return false;
    }

    public boolean isOnce() {
        return once;
    }

    public void setOnce(boolean once) {
        this.once = once;
    }

    public boolean isEveryDay() {
        for (boolean d : days) if (!d) return false;
        return true;
    }
}
