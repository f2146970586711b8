package com.solnelix.wanren.ad;

import com.syvora.game.GodotHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** WanRenAd as the engine calls it: through the host, which loads it from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class WanRenAdPluginTest {

    private final GodotHost host = new GodotHost();
    private final List<String> signals = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host.start();
        host.godot().setSignalListener((plugin, signal, args) -> signals.add(signal + Arrays.toString(args)));
    }

    private void play(String... lines) throws Exception {
        for (String line : lines) {
            host.play(line);
            host.settle();
        }
    }

    private Object call(String method, String... args) throws Exception {
        Object result = host.call("WanRenAd." + method, Arrays.asList(args));
        host.settle();
        return result;
    }

    @Test
    public void activateThenPreloadMakesTheAdReady() throws Exception {
        play("WanRenAd.activate 1001 game key '{\"reward\":1234,\"bonus\":5678}' false",
            "WanRenAd.preload reward");
        assertEquals(List.of("adLoaded[reward]"), signals);
        assertEquals(true, call("isReady", "reward"));
        assertEquals(false, call("isReady", "bonus"));
    }

    @Test
    public void showAndCloseGrantsTheRewardAndPreloadsAgain() throws Exception {
        play("WanRenAd.activate 1001 game key '{\"reward\":1234}' false", "WanRenAd.preload reward",
            "WanRenAd.show reward cb-1", "tap Close");
        assertEquals(List.of("adLoaded[reward]", "rewardResult[cb-1, true, ]", "adLoaded[reward]"), signals);
    }

    @Test
    public void skippingGrantsNothing() throws Exception {
        play("WanRenAd.activate 1001 game key '{\"reward\":1234}' false", "WanRenAd.preload reward",
            "WanRenAd.show reward cb-2", "tap Skip");
        assertEquals("rewardResult[cb-2, false, skipped]", signals.get(1));
    }

    @Test
    public void activationErrors() throws Exception {
        play("WanRenAd.activate 1001 game key '{}' false", "WanRenAd.activate 1001 game key 'not json' false",
            "WanRenAd.activate media game key '{\"reward\":1}' false");
        assertEquals(List.of("adLoadFailed[, no_placements]", "adLoadFailed[, no_placements]",
            "adLoadFailed[, init_error]"), signals);
    }

    @Test
    public void requestsBeforeActivationOrForUnknownPlacements() throws Exception {
        play("WanRenAd.preload reward", "WanRenAd.show reward cb-0",
            "WanRenAd.activate 1001 game key '{\"reward\":1234,\"broken\":\"x\"}' false",
            "WanRenAd.preload nowhere", "WanRenAd.preload broken", "WanRenAd.show reward cb-3");
        assertEquals(List.of("adLoadFailed[reward, not_activated]", "rewardResult[cb-0, false, not_activated]",
            "adLoadFailed[nowhere, unknown_placement]", "adLoadFailed[broken, unknown_placement]",
            "rewardResult[cb-3, false, not_loaded]"), signals);
    }
}
