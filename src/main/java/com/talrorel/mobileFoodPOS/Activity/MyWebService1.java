/*
 * Adds nothing to MyWebService, so it behaves as its parent does.
 */
package com.talrorel.mobileFoodPOS.Activity;

public class MyWebService1 extends MyWebService {
}
