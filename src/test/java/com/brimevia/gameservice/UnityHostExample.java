/*
 * Runs the library as a Unity host would under Robolectric, then prints what came out. It points
 * UnityPlayer.currentActivity at a plain activity and creates a GameServer, passing its url() to
 * MobileSDK.init before any purchase report can be made. It then constructs the Umeng logger,
 * drives the offer wall and opens a purchase screen from the same intent extras Unity passes. The
 * output is read back from Robolectric's log: the first Umeng line, the offer-wall intent and each
 * line under the Unity tag.
 */
package com.brimevia.gameservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.brimevia.gameservice.base.MobileSDK;
import com.brimevia.gameservice.service.tbc.FyberOfferWall;
import com.brimevia.gameservice.service.tbc.PurchaseActivity;
import com.brimevia.gameservice.service.tbc.UmengLogger;
import com.fyber.requesters.VirtualCurrencyRequester;
import com.unity3d.player.UnityPlayer;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays Unity's part with the library, then prints what Unity was sent.
 * Run with: mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        Activity unity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before the logger, offer wall or purchase screen run, since the offer wall starts
        // its screen from this activity.
        UnityPlayer.currentActivity = unity;
        GameServer server = new GameServer(0);
        MobileSDK.init(server.url());

        new UmengLogger(unity);

        FyberOfferWall offerWall = FyberOfferWall.getInstance();
        offerWall.init("demo-app", "player-1", "demo-token");
        // Credited after init, so it is checkRewards that should pass the 120 on as
        // addFyberReward, following the pattern FyberOfferWallTest checks.
        VirtualCurrencyRequester.credit("player-1", 120);
        offerWall.checkRewards();
        offerWall.showFyberAd();
        // Read right after showFyberAd; it is null when the offer wall started nothing, which is
        // printed as "no".
        ShadowActivity.IntentForResult shown = shadowOf(unity).getNextStartedActivityForResult();

        Intent intent = new Intent(unity, PurchaseActivity.class)
                .putExtra("public_key", "demo-key").putExtra("sku", "gems_100")
                .putExtra("user_id", "player-1").putExtra("price", "0.99")
                .putExtra("shop_product_key", "shop-gems-100");
        ActivityController<PurchaseActivity> purchase = Robolectric.buildActivity(PurchaseActivity.class, intent).setup();
        // Runs the main-thread work queued so far, such as the billing answers posted during
        // setup.
        shadowOf(Looper.getMainLooper()).idle();

        // get(0) throws if nothing was logged under the Umeng tag.
        System.out.println("Umeng: " + ShadowLog.getLogsForTag("Umeng").get(0).msg);
        System.out.println("offer wall shown: " + (shown == null ? "no" : shown.intent.getExtras() + " code " + shown.requestCode));
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("Unity was sent " + item.msg);
        }
        System.out.println("purchase screen finished: " + purchase.get().isFinishing());
        purchase.destroy();
        server.stop();
    }
}
