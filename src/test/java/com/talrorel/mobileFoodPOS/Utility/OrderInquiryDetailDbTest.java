/*
 * Checks that OrderInquiryDetailDb stores detail JSON by key: a second load under an existing key
 * replaces that row, while a row under a different key keeps its first value.
 */
package com.talrorel.mobileFoodPOS.Utility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OrderInquiryDetailDbTest {

    @Test
    public void loadingADetailReplacesOnlyTheRowOfItsOwnKey() {
        OrderInquiryDetailDb db = new OrderInquiryDetailDb(RuntimeEnvironment.getApplication()).open();
        db.loadBulkData("{\"order\":1}", "detailKey");
        db.loadBulkData("{\"order\":2}", "500101-0");
        // This second load for 500101-0 must win, so the lookup returns order 3, not order 2.
        db.loadBulkData("{\"order\":3}", "500101-0");
        assertEquals("{\"order\":1}", db.getInquiryDetailInfo("detailKey"));
        assertEquals("{\"order\":3}", db.getInquiryDetailInfo("500101-0"));
        db.close();
    }
}
