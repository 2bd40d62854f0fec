package com.brimevia.gameservice.base;

import com.brimevia.gameservice.service.tbc.TbcService;

public class MobileSDK {

    private static TbcService tbcService;

    /**
     * Called once by the host with the game server's address.
     */
    public static void init(String serverUrl) {
        tbcService = new TbcService(serverUrl);
    }

    public static <T> T getService(Class<T> service) {
        return service.cast(tbcService);
    }
}
