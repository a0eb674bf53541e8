package com.brarira.taczmagazines.mixin;

import com.brarira.taczmagazines.capability.GunMagazineCapability;
import com.brarira.taczmagazines.client.ClientReloadKeyHandler;
import com.brarira.taczmagazines.config.MechanicsConfig;
import com.brarira.taczmagazines.item.MagazineItem;
import com.brarira.taczmagazines.magazine.MagazineFamilySystem;
import com.brarira.taczmagazines.magazine.SplitReloadGuns;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.client.animation.statemachine.GunAnimationStateContext;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Client-only: the hooks read Minecraft.getInstance() and the local player, which exist only on
 * the client.
 */
@OnlyIn(Dist.CLIENT)
@Mixin(value = GunAnimationStateContext.class, remap = false)
public class MixinGunAnimationStateContext {

    @Shadow
    private ItemStack currentGunItem;

    // The usable-magazine check is resolved at most once per client tick instead of per call.
    @Unique
    private static long taczmagazines$magCacheTick = Long.MIN_VALUE;
    /**
     * The cache is static and keyed on the tick alone, so every call in one tick gets the result
     * computed for the first gun asked, whatever context or gun the later calls concern.
     */
    @Unique
    private static boolean taczmagazines$magCacheResult = false;

    /**
     * On the locally held split-reload gun, reports an empty barrel while topping up from a
     * magazine, and a loaded barrel when the gun is empty and no usable magazine is available.
     */
    @Inject(method = "hasBulletInBarrel", at = @At("RETURN"), cancellable = true)
    private void onHasBulletInBarrelReturn(CallbackInfoReturnable<Boolean> cir) {
        if (!taczmagazines$isLocalSplitReloadGun()) {
            return;
        }
        // Already checked in taczmagazines$isLocalSplitReloadGun; repeated here only to bind iGun
        // for the ammo count below.
        if (!(currentGunItem.getItem() instanceof IGun iGun)) {
            return;
        }
        // Guns whose scope blocks the bulk load keep TaCZ's answer.
        if (SplitReloadGuns.scopeBlocksBulkLoad(currentGunItem)) {
            return;
        }
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return;
        }
        // Topping up from a magazine: report the barrel as empty.
        if (taczmagazines$toppingUpFromMagazine()) {
            cir.setReturnValue(false);
            return;
        }
        // TaCZ already reports a loaded barrel.
        if (Boolean.TRUE.equals(cir.getReturnValue())) {
            return;
        }
        // Rounds remain in the gun.
        if (iGun.getCurrentAmmoCount(currentGunItem) > 0) {
            return;
        }
        // Cached per tick; a usable magazine keeps TaCZ's answer.
        if (taczmagazines$hasMagazine(player, currentGunItem)) {
            return;
        }
        // Reached only when TaCZ said empty, the gun holds no rounds and no magazine is usable.
        cir.setReturnValue(true);
    }

    /**
     * Reports zero ammo on the locally held split-reload gun while it is topped up from a magazine.
     */
    @Inject(method = "getAmmoCount", at = @At("RETURN"), cancellable = true)
    private void onGetAmmoCountReturn(CallbackInfoReturnable<Integer> cir) {
        // Only ever subtract.
        if (cir.getReturnValue() <= 0) {
            return;
        }
        if (!taczmagazines$isLocalSplitReloadGun()) {
            return;
        }
        // Guns whose scope blocks the bulk load keep TaCZ's count.
        if (SplitReloadGuns.scopeBlocksBulkLoad(currentGunItem)) {
            return;
        }
        if (taczmagazines$toppingUpFromMagazine()) {
            cir.setReturnValue(0);
        }
    }

    /**
     * True while the client has frozen a bulk reload.
     */
    @Unique
    private boolean taczmagazines$toppingUpFromMagazine() {
        return ClientReloadKeyHandler.isFrozenBulkReload();
    }

    /**
     * True when the context's gun is managed by the split reload and has the same gun id as the
     * local player's main-hand gun.
     */
    @Unique
    private boolean taczmagazines$isLocalSplitReloadGun() {
        if (currentGunItem == null || currentGunItem.isEmpty()) {
            return false;
        }
        if (!(currentGunItem.getItem() instanceof IGun iGun)) {
            return false;
        }
        // Guns not managed by the split reload keep TaCZ's behaviour.
        if (!SplitReloadGuns.managed(currentGunItem)) {
            return false;
        }
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return false;
        }
        // mainHandGunId gives null when the main hand holds no gun, and equals(null) is false, so
        // such a context never counts as local.
        return iGun.getGunId(currentGunItem).equals(taczmagazines$mainHandGunId(player));
    }

    @Unique
    private static ResourceLocation taczmagazines$mainHandGunId(LocalPlayer player) {
        ItemStack held = player.getMainHandItem();
        return held.getItem() instanceof IGun heldGun ? heldGun.getGunId(held) : null;
    }

    @Unique
    private static boolean taczmagazines$hasMagazine(LocalPlayer player, ItemStack gun) {
        // tickCount is an int and can never equal Long.MIN_VALUE, so the first call always
        // computes a fresh result.
        long tick = player.tickCount;
        if (tick != taczmagazines$magCacheTick) {
            taczmagazines$magCacheTick = tick;
            taczmagazines$magCacheResult = SplitReloadGuns.hasUsableMagazine(player, gun);
        }
        return taczmagazines$magCacheResult;
    }

    /**
     * Show the extended model and reload animation when an extended magazine is loaded and ALLOW_EXTENDED_WITHOUT_ATTACHMENT is enabled.
     * The stored magazine is read from the gun's magazine capability.
     */
    @Inject(method = "getMagExtentLevel", at = @At("RETURN"), cancellable = true)
    private void onGetMagExtentLevelReturn(CallbackInfoReturnable<Integer> cir) {
        if (!MechanicsConfig.ALLOW_EXTENDED_WITHOUT_ATTACHMENT.get()) {
            return;
        }

        if (currentGunItem == null || currentGunItem.isEmpty()) {
            return;
        }

        if (!(currentGunItem.getItem() instanceof IGun iGun)) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return;
        }

        // Only gun ids are compared, so any stack of the same gun type in the main hand counts as
        // the local gun.
        boolean isLocalGun = mc.player.getMainHandItem().getItem() instanceof IGun localIGun &&
                iGun.getGunId(currentGunItem).equals(localIGun.getGunId(mc.player.getMainHandItem()));

        // A level frozen by the local reload takes precedence for the local player's gun.
        int frozenExtLevel = ClientReloadKeyHandler.getFrozenExtLevel();
        // A negative frozen level means nothing is frozen. A frozen level wins even over a
        // positive TaCZ value, which is why this runs before the check below.
        if (frozenExtLevel >= 0 && isLocalGun) {
            cir.setReturnValue(frozenExtLevel);
            return;
        }

        // Only step in when TaCZ reports no extension.
        if (cir.getReturnValue() > 0) {
            return;
        }

        // TaCZ's value (zero or less) stays when there is no capability or stored magazine, the
        // magazine is not a MagazineItem, or its family is not extended.
        GunMagazineCapability.of(currentGunItem).ifPresent(cap -> {
            if (!cap.hasMagazine()) return;
            ItemStack mag = cap.getStoredMagazine();
            if (!(mag.getItem() instanceof MagazineItem)) return;

            String familyId = MagazineItem.getMagazineFamilyId(mag);
            if (familyId != null && MagazineFamilySystem.isExtendedFamily(familyId)) {
                cir.setReturnValue(MagazineFamilySystem.getExtLevelForFamily(familyId));
            }
        });
    }
}
