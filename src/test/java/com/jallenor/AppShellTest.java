package com.jallenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jallenor.app.framework.SGApplication;
import com.jallenor.app.framework.SGUnityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppShellTest {
    @Test
    public void appStarts() {
        SGUnityActivity activity = Robolectric.buildActivity(SGUnityActivity.class).setup().get();
        assertNotNull(SGApplication.getContext());
        assertTrue(activity.getApplication() instanceof SGApplication);
    }
}
