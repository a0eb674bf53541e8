/*
 * Drives the reload mixin handlers directly. startReload runs the handler that picks bulk or
 * round-by-round loading, consume runs the two consumeAmmoFromPlayer head handlers in order, and
 * endReload runs the end-of-reload handler. Tests lay out magazines, boxes and loose rounds in a
 * server player's inventory. They then check which reload state is chosen, how many rounds reach
 * the gun, and what the inventory holds afterwards.
 */
package com.brarira.taczmagazines.mixin;

import static com.brarira.taczmagazines.TestHost.*;
import static com.tacz.guns.api.entity.ReloadState.StateType.EMPTY_RELOAD_FEEDING;
import static com.tacz.guns.api.entity.ReloadState.StateType.TACTICAL_RELOAD_FEEDING;
import static org.junit.jupiter.api.Assertions.*;

import com.brarira.taczmagazines.config.MechanicsConfig;
import com.brarira.taczmagazines.item.AmmoBoxMagazineStorage;
import com.brarira.taczmagazines.magazine.SplitReloadGuns;
import com.brarira.taczmagazines.util.StackData;
import com.tacz.guns.api.entity.ReloadState;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.gun.FireMode;
import com.tacz.guns.entity.shooter.ShooterDataHolder;
import com.tacz.guns.item.AmmoBoxItem;
import com.tacz.guns.item.ModernKineticGunScriptAPI;
import com.tacz.guns.resource.pojo.data.gun.Bolt;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import standin.Mixins;

class ReloadTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets a fresh player and
     * inventory.
     */
    private final ServerPlayer player = new ServerPlayer();
    private final Inventory inventory = player.getInventory();

    /**
     * Gives the holder the state TaCZ chose and returns the state the handler leaves.
     * EMPTY_RELOAD_FEEDING means a bulk load from a magazine; TACTICAL_RELOAD_FEEDING means rounds
     * one at a time.
     */
    private ReloadState.StateType startReload(ReloadState.StateType type, ItemStack gun) {
        ShooterDataHolder holder = new ShooterDataHolder();
        holder.reloadStateType = type;
        Mixins.inject(MixinModernKineticGunItem.class, "taczmagazines$chooseBulkOrRounds", gun.getItem(),
                new CallbackInfoReturnable<Boolean>("startReload", false), holder, gun, player);
        return holder.reloadStateType;
    }

    private void endReload(ItemStack gun) {
        // The ReloadState starts as NOT_RELOADING, so the handler sees a reload that has finished.
        Mixins.inject(MixinModernKineticGunItem.class, "taczmagazines$clearMarkersWhenDone", gun.getItem(),
                new CallbackInfoReturnable<>("tickReload", false, new ReloadState()), new ShooterDataHolder(), gun, player);
    }

    // consumeAmmoFromPlayer's HEAD handlers in order; TaCZ loads what they answer, -1 for none.
    private int consume(ItemStack gun, int needed) {
        ModernKineticGunScriptAPI api = new ModernKineticGunScriptAPI(gun, player);
        CallbackInfoReturnable<Integer> cir = new CallbackInfoReturnable<>("consumeAmmoFromPlayer", true);
        // The creative handler goes first; the magazine draw runs only if it did not already
        // answer.
        Mixins.inject(MixinModernKineticGunScriptAPI.class, "taczmagazines$freeInCreative", api, cir, needed);
        if (!cir.isCancelled()) Mixins.inject(MixinModernKineticGunScriptAPI.class, "taczmagazines$drawFromMagazine", api, cir, needed);
        if (!cir.isCancelled()) return -1;
        ((IGun) gun.getItem()).setCurrentAmmoCount(gun, rounds(gun) + cir.getReturnValue());
        return cir.getReturnValue();
    }

    @Test
    void startReloadLoadsFromAMagazineOnlyWhenOneIsUsable() {
        reset();
        ItemStack empty = gun(CLIP, 0, false);
        // With no usable magazine, an empty reload is turned into a round-by-round one.
        assertEquals(TACTICAL_RELOAD_FEEDING, startReload(EMPTY_RELOAD_FEEDING, empty));
        inventory.setStackInSlot(3, magazine(BASE, 5, 1));
        // A magazine in slot 3 keeps the bulk state and marks the gun as bulk-reloading.
        assertEquals(EMPTY_RELOAD_FEEDING, startReload(EMPTY_RELOAD_FEEDING, empty));
        assertTrue(SplitReloadGuns.isBulkReload(empty));

        // A loaded gun tops up only with the opt-in; its chambered round joins the count.
        ItemStack loaded = gun(CLIP, 2, true);
        assertEquals(TACTICAL_RELOAD_FEEDING, startReload(TACTICAL_RELOAD_FEEDING, loaded));
        MechanicsConfig.ALLOW_BULK_RELOAD_WHEN_LOADED.set(true);
        // With the opt-in, the chambered round is folded into the count, so 2 plus 1 gives 3. The
        // end handler takes it back out to 2 and sets the chamber again.
        assertEquals(EMPTY_RELOAD_FEEDING, startReload(TACTICAL_RELOAD_FEEDING, loaded));
        assertEquals(3, rounds(loaded));
        endReload(loaded);
        assertEquals(2, rounds(loaded));
        assertTrue(((IGun) loaded.getItem()).hasBulletInBarrel(loaded));
    }

    @Test
    void bulkReloadDrawsFromOneMagazineOfAStackOrOneStoredInABox() {
        reset();
        // Three magazines of 5 share one stack. The draw empties one of them, which stays in slot
        // 0 with 0 rounds, while the other two move as a stack of 2 to slot 1, still holding 5
        // each.
        inventory.setStackInSlot(0, magazine(BASE, 5, 3));
        ItemStack gun = gun(CLIP, 0, false);
        startReload(EMPTY_RELOAD_FEEDING, gun);
        assertEquals(5, consume(gun, 5));
        assertEquals(0, ammo(inventory.getStackInSlot(0)));
        assertEquals(2, inventory.getStackInSlot(1).getCount());
        assertEquals(5, ammo(inventory.getStackInSlot(1)));

        ItemStack box = new ItemStack(new AmmoBoxItem(), 1);
        ListTag stored = new ListTag();
        stored.add(StackData.save(magazine(BASE, 4, 1)));
        // The box's MAGAZINES_TAG list holds one magazine of 4. Asked for 5, the draw gives 4,
        // slot 1 ends with no rounds, and the box has no compatible magazine left.
        StackData.edit(box, tag -> tag.put(AmmoBoxMagazineStorage.MAGAZINES_TAG, stored));
        inventory.setStackInSlot(0, box);
        inventory.setStackInSlot(1, ItemStack.EMPTY);
        ItemStack boxed = gun(CLIP, 0, false);
        startReload(EMPTY_RELOAD_FEEDING, boxed);
        assertEquals(4, consume(boxed, 5));
        assertEquals(0, ammo(inventory.getStackInSlot(1)));
        assertTrue(AmmoBoxMagazineStorage.peekBestCompatible(box, boxed).isEmpty());
    }

    @Test
    void reloadEndHandsBackDumpedRoundsOnlyOnceTheLoaderWentIn() {
        ResourceLocation revolver = ResourceLocation.tryParse("test:revolver");
        // The speedloader params mark this revolver for split reload. Starting a tactical reload
        // with 3 rounds dumps them, leaving 0. The draw then loads a full 5, and the end hands the
        // 3 dumped rounds back as a stack of 3 in slot 1.
        putGun(revolver, Bolt.OPEN_BOLT, FireMode.SEMI, Map.of("loop_feed", 0.5, "speedloader_feed", 1.0, "speedloader_time", 2.0));
        reset();
        MechanicsConfig.ALLOW_BULK_RELOAD_WHEN_LOADED.set(true);
        inventory.setStackInSlot(0, magazine(BASE, 5, 1));
        ItemStack loadedIn = gun(revolver, 3, false);
        startReload(TACTICAL_RELOAD_FEEDING, loadedIn);
        assertEquals(0, rounds(loadedIn));
        assertEquals(5, consume(loadedIn, 5));
        endReload(loadedIn);
        assertEquals(3, inventory.getStackInSlot(1).getCount());

        // Interrupted before the loader went in: the rounds go back into the cylinder.
        ItemStack interrupted = gun(revolver, 2, false);
        inventory.setStackInSlot(0, magazine(BASE, 5, 1));
        startReload(TACTICAL_RELOAD_FEEDING, interrupted);
        // The interrupt comes before any draw, so the 2 dumped rounds go back and the gun shows 2
        // again.
        Mixins.inject(MixinModernKineticGunItem.class, "taczmagazines$clearMarkersOnInterrupt", interrupted.getItem(),
                new CallbackInfo("interruptReload", false), new ShooterDataHolder(), interrupted, player);
        assertEquals(2, rounds(interrupted));
    }

    @Test
    void scriptApiCountsLooseAmmoOnlyForLooseReloadsAndCreativeTakesNothing() {
        reset();
        inventory.setStackInSlot(0, magazine(BASE, 5, 1));
        ItemStack gun = gun(CLIP, 0, false);
        ModernKineticGunScriptAPI api = new ModernKineticGunScriptAPI(gun, player);
        CallbackInfoReturnable<Boolean> cir = new CallbackInfoReturnable<>("hasAmmoToConsume", true);
        // With only a magazine around, hasAmmoToConsume is answered false, so rounds inside the
        // magazine do not count as ammo to consume.
        assertFalse(Mixins.inject(MixinModernKineticGunScriptAPI.class, "taczmagazines$ignoreHiddenClips", api, cir).getReturnValue());
        inventory.setStackInSlot(1, loose(2));
        assertTrue(Mixins.inject(MixinModernKineticGunScriptAPI.class, "taczmagazines$ignoreHiddenClips", api, cir).getReturnValue());
        // Two loose rounds make it true. Yet consume returns -1, since neither handler answers for
        // a gun not marked bulk.
        assertEquals(-1, consume(gun, 5));

        SplitReloadGuns.markBulkReload(gun);
        cir = new CallbackInfoReturnable<>("hasAmmoToConsume", true);
        // Once the gun is marked bulk, the handler leaves hasAmmoToConsume to TaCZ. In creative,
        // consume answers the full 5 and the magazine keeps its 5.
        assertFalse(Mixins.inject(MixinModernKineticGunScriptAPI.class, "taczmagazines$ignoreHiddenClips", api, cir).isCancelled());
        player.creative = true;
        assertEquals(5, consume(gun, 5));
        assertEquals(5, ammo(inventory.getStackInSlot(0)));
    }
}
