/*
 * Checks the offer wall under Robolectric. An app id must make it ready, and showFyberAd must
 * start an activity for result carrying appId and userId. Credited coins must reach Unity as
 * addFyberReward at init and at each checkRewards. An empty app id or empty token must send
 * nothing. Unity messages are read with PurchaseActivityTest.unity, which filters the Unity log
 * tag.
 */
package com.brimevia.gameservice.service.tbc;

import static com.brimevia.gameservice.service.tbc.PurchaseActivityTest.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.fyber.requesters.VirtualCurrencyRequester;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FyberOfferWallTest {

    @Before
    public void setUp() {
        // The offer wall keeps the activity it first saw: one for every case.
        if (UnityPlayer.currentActivity == null) {
            UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        }
    }

    @Test
    public void offerWallIsRequestedAndShownForResult() {
        FyberOfferWall wall = FyberOfferWall.getInstance();
        wall.init("app-1", "player-1", "token");
        assertTrue(wall.isReady());

        wall.showFyberAd();
        ShadowActivity.IntentForResult shown =
                shadowOf(UnityPlayer.currentActivity).getNextStartedActivityForResult();
        assertEquals(FyberOfferWall.FYBER_OFFER_WALL_CODE, shown.requestCode);
        assertEquals("app-1", shown.intent.getStringExtra("appId"));
        assertEquals("player-1", shown.intent.getStringExtra("userId"));
        // The started intent must be a copy rather than the wall's own offerWallIntent, and the
        // wall must stay ready to be shown again.
        assertNotSame(shown.intent, wall.offerWallIntent);
        assertTrue(wall.isReady());
    }

    @Test
    public void creditedCoinsReachUnityAtEachCheck() {
        VirtualCurrencyRequester.credit("player-2", 25);
        FyberOfferWall wall = FyberOfferWall.getInstance();
        wall.init("app-1", "player-2", "token");
        VirtualCurrencyRequester.credit("player-2", 5);
        wall.checkRewards();
        wall.checkRewards();
        // Worked through: the 25 credited before init arrives at init, the 5 credited after it
        // arrives at the first check, and the second check finds nothing left and sends 0.0.
        assertEquals(List.of("25.0", "5.0", "0.0"), unity("addFyberReward"));

        // Without a security token the error answer is only logged.
        VirtualCurrencyRequester.credit("player-2", 7);
        // The 7 just credited must not reach Unity, so the count stays at the 3 from above.
        wall.init("app-1", "player-2", "");
        assertEquals(3, unity("addFyberReward").size());
        assertTrue(ShadowLog.getLogsForTag("FyberOfferWall").stream()
                .anyMatch(item -> item.msg.startsWith("VCS error received")));
    }

    @Test
    public void emptyAppIdStartsNothing() {
        VirtualCurrencyRequester.credit("player-3", 10);
        // A new instance rather than the one getInstance shares, so no earlier init can make it
        // ready.
        FyberOfferWall wall = new FyberOfferWall();
        wall.init("", "player-3", "token");
        assertFalse(wall.isReady());
        wall.showFyberAd();
        assertNull(shadowOf(UnityPlayer.currentActivity).getNextStartedActivityForResult());
        // Nothing reaches Unity either, although 10 coins wait for player-3.
        assertTrue(unity("addFyberReward").isEmpty());
    }
}
