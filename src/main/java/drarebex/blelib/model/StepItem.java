/*
 * Holds one record of a Step list: a date kept as a plain string plus five int counters for steps,
 * calories, distance, active time and sleep movement. It is filled through the constructor or the
 * setters and read through the getters, with no validation of any value.
 */
package drarebex.blelib.model;

public class StepItem {
    /**
     * Kept as free text; no format is parsed or checked here.
     */
    private String date;
    private int StepCount;
    private int Calory;
    private int Distance;
    private int ActiveTime;
    private int SleepMove;


    public int getSleepMove() {
        return SleepMove;
    }

    public void setSleepMove(int sleepMove) {
        SleepMove = sleepMove;
    }

    public StepItem() {
    }

    /**
     * All five counters are ints, so swapped arguments still compile and quietly store values in
     * the wrong fields; sleepMove comes last.
     */
    public StepItem(String date, int stepCount, int calory, int distance, int activeTime,int sleepMove) {
        this.date = date;
        StepCount = stepCount;
        Calory = calory;
        Distance = distance;
        ActiveTime = activeTime;
        SleepMove = sleepMove;

    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getStepCount() {
        return StepCount;
    }

    public void setStepCount(int stepCount) {
        StepCount = stepCount;
    }

    public int getCalory() {
        return Calory;
    }

    public void setCalory(int calory) {
        Calory = calory;
    }

    public int getDistance() {
        return Distance;
    }

    public void setDistance(int distance) {
        Distance = distance;
    }

    public int getActiveTime() {
        return ActiveTime;
    }

    public void setActiveTime(int activeTime) {
        ActiveTime = activeTime;
    }

    /**
     * Builds the single-line text that Step.getString joins, one record per line.
     */
    @Override
    public String toString() {
        return "SleepItem{" +
                ", date=" + date +
                ", StepCount=" + StepCount +
                ", Calory=" + Calory +
                ", Distance=" + Distance +
                ", ActiveTime=" + ActiveTime +
                '}';
    }
}
