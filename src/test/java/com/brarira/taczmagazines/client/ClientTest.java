/*
 * Exercises the client side: the return handlers of MixinGunAnimationStateContext, and the HUD
 * setting that is synced at login. Each answer call feeds a handler TaCZ's own value and reads
 * back the result, so a test sees both when the mod overrides that value and when it passes it
 * through. One animation context is shared across the handler calls within a test.
 */
package com.brarira.taczmagazines.client;

import static com.brarira.taczmagazines.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import com.brarira.taczmagazines.capability.GunMagazineCapability;
import com.brarira.taczmagazines.config.MechanicsConfig;
import com.brarira.taczmagazines.config.SyncedConfig;
import com.brarira.taczmagazines.mixin.MixinGunAnimationStateContext;
import com.brarira.taczmagazines.util.StackData;
import com.tacz.guns.api.entity.ReloadState;
import com.tacz.guns.api.event.common.GunReloadEvent;
import com.tacz.guns.client.animation.statemachine.GunAnimationStateContext;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import standin.Mixins;

class ClientTest {
    private final GunAnimationStateContext context = new GunAnimationStateContext();

    /**
     * Builds a cancellable return callback that already holds taczAnswer and runs the named
     * handler on the context. It returns the callback's final value, so a handler that sets
     * nothing yields taczAnswer unchanged.
     */
    private <T> T answer(String handler, T taczAnswer) {
        return Mixins.inject(MixinGunAnimationStateContext.class, handler, context,
                new CallbackInfoReturnable<>(handler, true, taczAnswer)).getReturnValue();
    }

    @Test
    void animationReportsTheFrozenTopUpAndExtendedLevel() {
        LocalPlayer player = reset();
        // The opt-in lets a loaded gun top up. The EXT1 magazine in slot 5 holds 10 rounds, and
        // posting the reload event starts that top-up for the gun in slot 0.
        MechanicsConfig.ALLOW_BULK_RELOAD_WHEN_LOADED.set(true);
        MechanicsConfig.ALLOW_EXTENDED_WITHOUT_ATTACHMENT.set(true);
        ItemStack gun = gun(CLIP, 2, true);
        player.getInventory().setStackInSlot(0, gun);
        player.getInventory().setStackInSlot(5, magazine(EXT1, 10, 1));
        context.setCurrentGunItem(gun);
        NeoForge.EVENT_BUS.post(new GunReloadEvent(player, gun));
        // While the top-up is pending, the animation sees no chambered round, 0 rounds and
        // extended level 1, whatever TaCZ answered.
        assertFalse(answer("onHasBulletInBarrelReturn", true));
        assertEquals(0, answer("onGetAmmoCountReturn", 2));
        assertEquals(1, answer("onGetMagExtentLevelReturn", 0));

        // The 0 still holds after a client tick while feeding. Only a tick with no reload lets
        // TaCZ's 2 through again.
        player.getSynReloadState().setStateType(ReloadState.StateType.TACTICAL_RELOAD_FEEDING);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        assertEquals(0, answer("onGetAmmoCountReturn", 2));
        player.getSynReloadState().setStateType(ReloadState.StateType.NOT_RELOADING);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        assertEquals(2, answer("onGetAmmoCountReturn", 2));
        // Even with the reload over, an EXT1 magazine stored in the gun keeps reporting level 1.
        StackData.edit(gun, tag -> tag.put(GunMagazineCapability.STORED_MAGAZINE_TAG, StackData.save(magazine(EXT1, 0, 1))));
        assertEquals(1, answer("onGetMagExtentLevelReturn", 0));

        // An empty gun shows a loaded barrel only while no magazine could load it.
        ItemStack empty = gun(CLIP, 0, false);
        player.getInventory().setStackInSlot(0, empty);
        context.setCurrentGunItem(empty);
        // tickCount is bumped after each inventory change, so the two barrel answers come from
        // different ticks.
        player.tickCount++;
        assertFalse(answer("onHasBulletInBarrelReturn", false));
        player.getInventory().setStackInSlot(5, ItemStack.EMPTY);
        player.tickCount++;
        assertTrue(answer("onHasBulletInBarrelReturn", false));
    }

    @Test
    void loginSyncsTheServersHudSettingUntilTheClientLeaves() {
        // reset does not touch OVERRIDE_AMMO_HUD. Login, posted while the value is false, fixes
        // false for the client, so the later local true is not seen. Only after LoggingOut does
        // SyncedConfig follow the local value again.
        reset();
        MechanicsConfig.OVERRIDE_AMMO_HUD.set(false);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(new ServerPlayer()));
        MechanicsConfig.OVERRIDE_AMMO_HUD.set(true);
        assertFalse(SyncedConfig.overrideAmmoHud());
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        assertTrue(SyncedConfig.overrideAmmoHud());
    }
}
