package com.talrorel.mobileFoodPOS.Activity;

/**
 * The confirmation after a return: the order confirmation, which shows the "orderType" it is
 * given ("return") with its number.
 */
public class ReturnConfirmActivity extends OrderConfirmActivity {
}
