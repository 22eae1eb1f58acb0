/*
 * Holds attendance counts and averages read from a JSONObject. readFromJson uses getInt and
 * getDouble, so a missing or non-numeric key throws JSONException and leaves the fields read
 * before it already set.
 */
package com.lanbenia.jizhang.main.data.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendStat {

    public int attend_days;
    public int late_times;
    public int early_leave_times;
    public int abnormal_times;
    public double average_grade;
    public double working_hours;

    public void readFromJson(JSONObject obj) throws JSONException {
        this.attend_days = obj.getInt("attend_days");
        this.late_times = obj.getInt("late_times");
        this.early_leave_times = obj.getInt("early_leave_times");
        this.abnormal_times = obj.getInt("abnormal_times");

        this.average_grade = obj.getDouble("average_grade");
        this.working_hours = obj.getDouble("working_hours");
    }
}
