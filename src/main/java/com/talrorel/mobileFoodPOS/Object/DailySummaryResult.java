package com.talrorel.mobileFoodPOS.Object;

/**
 * The count and total of one day's orders, payments or deposits of one type. exist stays false
 * when there are none.
 */
public class DailySummaryResult {

    private boolean exist = false;
    private int count = 0;
    private double total = 0;

    public boolean getExist() {
        return exist;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }
}
