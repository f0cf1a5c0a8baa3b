package com.talrorel.mobileFoodPOS.Activity;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.talrorel.mobileFoodPOS.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void signInReachesTheHomeMenu() {
        HomeMenuActivity home = AppDriver.signIn("rep1", "pass1");
        ListView options = home.findViewById(com.talrorel.mobileFoodPOS.R.id.menuList);
        assertTrue(options.getCount() > 0);
    }
}
