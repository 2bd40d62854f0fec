/*
 * Checks that UmengLogger logs its start under the Umeng tag with the stored install id. The id is
 * empty before one is saved under UnityUtil.INSTALL and INSTALL_KEY, and install-42 after.
 */
package com.brimevia.gameservice.service.tbc;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UmengLoggerTest {

    @Test
    public void umengStartsWithTheStoredInstallId() {
        Context context = RuntimeEnvironment.getApplication();
        new UmengLogger(context);
        context.getSharedPreferences(UnityUtil.INSTALL, Context.MODE_PRIVATE).edit()
                .putString(UnityUtil.INSTALL_KEY, "install-42").commit();
        // A second logger after the commit, so the id is read at construction; log entries 0 and 1
        // match the two loggers.
        new UmengLogger(context);

        assertEquals("started: appKey= install= version=2.3", ShadowLog.getLogsForTag("Umeng").get(0).msg);
        assertEquals("started: appKey= install=install-42 version=2.3", ShadowLog.getLogsForTag("Umeng").get(1).msg);
    }
}
