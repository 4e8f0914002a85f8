/*
 * Holds a step summary for a date given as separate year, month and day numbers, four int totals,
 * and a list of StepItem records. Values come in through the full constructor or the setters with
 * no checks, and leave through the getters. toString flattens everything into one string, with
 * each record on its own line.
 */
package drarebex.blelib.model;

import java.util.List;

public class Step {
    private int year;
    private int month;
    private int day;
    private int TotalStep;
    private int TotalActiveTime;
    private int TotalCalory;
    private int TotalDistance;
    /**
     * Per-record entries; the four totals above are stored on their own and are never computed
     * from or checked against this list.
     */
    private List<StepItem> list;


    public Step() {
    }

    /**
     * Keeps the list reference as passed in, so later changes made through the caller's list also
     * show up here.
     */
    public Step(int year, int month, int day, int totalStep, int totalActiveTime,int totalCalory, int totalDistance,List<StepItem> list) {
        this.year = year;
        this.month = month;
        this.day = day;
        TotalStep = totalStep;
        TotalActiveTime = totalActiveTime;
        TotalCalory = totalCalory;
        TotalDistance = totalDistance;
        this.list = list;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }


    public int getTotalStep() {
        return TotalStep;
    }

    public void setTotalStep(int totalStep) {
        TotalStep = totalStep;
    }

    public int getTotalActiveTime() {
        return TotalActiveTime;
    }

    public void setTotalActiveTime(int totalActiveTime) {
        TotalActiveTime = totalActiveTime;
    }

    public int getTotalCalory() {
        return TotalCalory;
    }

    public void setTotalCalory(int totalCalory) {
        TotalCalory = totalCalory;
    }

    public int getTotalDistance() {
        return TotalDistance;
    }

    public void setTotalDistance(int totalDistance) {
        TotalDistance = totalDistance;
    }

    public List<StepItem> getList() {
        return list;
    }

    public void setList(List<StepItem> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "Heart{" +
                "year=" + year +
                ", month=" + month +
                ", day=" + day +
                ", TotalStep=" + TotalStep +
                ", TotalActiveTime=" + TotalActiveTime +
                ", TotalCalory=" + TotalCalory +
                ", TotalDistance=" + TotalDistance +
                ", list=" + getString(list) +
                '}';
    }


    /**
     * Appends each record's toString followed by a newline: an empty list gives an empty string,
     * and two records give two lines that each end in a newline. A null list makes the for-each
     * throw NullPointerException, so toString fails whenever list was never set.
     */
    private String getString(List<StepItem> list) {
        String string="";
        for (StepItem stepItem:list){
            string+=stepItem.toString()+"\n";
        }
        return string;
    }
}
