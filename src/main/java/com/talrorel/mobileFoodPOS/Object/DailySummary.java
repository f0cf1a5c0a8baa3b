/*
 * Collects one day's figures as fields with getters and setters and does no arithmetic of its own.
 * The caller fills in each count and amount, so totals and their per-type parts agree only if the
 * caller keeps them in step. A new instance reads as a day with nothing done: every count and
 * amount is 0, and date and userId are "".
 */
package com.talrorel.mobileFoodPOS.Object;

/**
 * One day's totals for the current user: counts and amounts of orders, quotes and returns, the
 * AR payments by type and in all, and the order deposits by type. date is yyyy/MM/dd. Built
 * locally, never sent.
 */
public class DailySummary {

    /**
     * Public because the summary screen reads it directly.
     */
    public String date = "";
    private String userId = "";
    /**
     * Counts are int and amounts are double, so a sum built from the amounts can carry binary
     * rounding; for example, 0.1 + 0.2 gives 0.30000000000000004.
     */
    private int orderCount = 0;
    private double orderAmount = 0;
    private int quoteCount = 0;
    private double quoteAmount = 0;
    private int returnCount = 0;
    private double returnAmount = 0;
    /**
     * paymentCount and paymentTotalAmount are stored, not derived. After setCashAmount(20) and
     * setCheckAmount(5), the total still reads whatever setPaymentTotalAmount last stored, which
     * is 0 on a new instance.
     */
    private int paymentCount = 0;
    private double paymentTotalAmount = 0;
    private double cashAmount = 0;
    private double checkAmount = 0;
    private double creditCardAmount = 0;
    /**
     * The three deposit amounts are kept apart from the payment amounts above, and nothing here
     * adds one set into the other.
     */
    private double cashDeposit = 0;
    private double checkDeposit = 0;
    private double creditCardDeposit = 0;

    public String getDate() {
        return date;
    }

    /**
     * Writes the same public field that callers may also assign directly, so both paths give the
     * same value. The yyyy/MM/dd form is not checked.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }

    public double getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(double orderAmount) {
        this.orderAmount = orderAmount;
    }

    public int getQuoteCount() {
        return quoteCount;
    }

    public void setQuoteCount(int quoteCount) {
        this.quoteCount = quoteCount;
    }

    public double getQuoteAmount() {
        return quoteAmount;
    }

    public void setQuoteAmount(double quoteAmount) {
        this.quoteAmount = quoteAmount;
    }

    public int getReturnCount() {
        return returnCount;
    }

    public void setReturnCount(int returnCount) {
        this.returnCount = returnCount;
    }

    public double getReturnAmount() {
        return returnAmount;
    }

    public void setReturnAmount(double returnAmount) {
        this.returnAmount = returnAmount;
    }

    public int getPaymentCount() {
        return paymentCount;
    }

    public void setPaymentCount(int paymentCount) {
        this.paymentCount = paymentCount;
    }

    public double getPaymentTotalAmount() {
        return paymentTotalAmount;
    }

    public void setPaymentTotalAmount(double paymentTotalAmount) {
        this.paymentTotalAmount = paymentTotalAmount;
    }

    public double getCashAmount() {
        return cashAmount;
    }

    public void setCashAmount(double cashAmount) {
        this.cashAmount = cashAmount;
    }

    public double getCheckAmount() {
        return checkAmount;
    }

    public void setCheckAmount(double checkAmount) {
        this.checkAmount = checkAmount;
    }

    public double getCreditCardAmount() {
        return creditCardAmount;
    }

    public void setCreditCardAmount(double creditCardAmount) {
        this.creditCardAmount = creditCardAmount;
    }

    public double getCashDeposit() {
        return cashDeposit;
    }

    public void setCashDeposit(double cashDeposit) {
        this.cashDeposit = cashDeposit;
    }

    public double getCheckDeposit() {
        return checkDeposit;
    }

    public void setCheckDeposit(double checkDeposit) {
        this.checkDeposit = checkDeposit;
    }

    public double getCreditCardDeposit() {
        return creditCardDeposit;
    }

    public void setCreditCardDeposit(double creditCardDeposit) {
        this.creditCardDeposit = creditCardDeposit;
    }
}
