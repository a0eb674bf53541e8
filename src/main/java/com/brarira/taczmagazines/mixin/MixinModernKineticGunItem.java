package com.brarira.taczmagazines.mixin;

import com.brarira.taczmagazines.TaCZMagazines;
import com.brarira.taczmagazines.magazine.SplitReloadGuns;
import com.tacz.guns.api.entity.ReloadState;
import com.tacz.guns.entity.shooter.ShooterDataHolder;
import com.tacz.guns.item.ModernKineticGunItem;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets magazine-fed reloads coexist with TaCZ's round-by-round (tactical) reload.
 */
@Mixin(value = ModernKineticGunItem.class, remap = false)
public abstract class MixinModernKineticGunItem {

    /**
     * On the server, decides whether a reload of a managed gun loads from a magazine (bulk) or
     * round by round.
     */
    @Inject(method = "startReload", at = @At("HEAD"))
    private void taczmagazines$chooseBulkOrRounds(ShooterDataHolder dataHolder, ItemStack gun, LivingEntity shooter,
                                                  CallbackInfoReturnable<Boolean> cir) {
        // Reload type and markers are decided on the server only; the client keeps TaCZ's choice.
        if (shooter == null || shooter.level().isClientSide()) {
            return;
        }

        // Markers from a previous reload are cleared before each new one.
        SplitReloadGuns.clearReloadMarkers(gun, shooter);

        // Markers are cleared before this check, so a gun that is no longer managed still loses
        // stale markers.
        if (!SplitReloadGuns.managed(gun)) {
            return;
        }

        if (SplitReloadGuns.scopeBlocksBulkLoad(gun)) {
            return;
        }

        // An empty gun loads from a magazine if one is usable; otherwise it falls back to the
        // round-by-round reload.
        if (dataHolder.reloadStateType == ReloadState.StateType.EMPTY_RELOAD_FEEDING) {
            if (SplitReloadGuns.hasUsableMagazine(shooter, gun)) {
                SplitReloadGuns.markBulkReload(gun);
                return;
            }
            // This runs at the head of startReload, so rewriting the state type changes which
            // reload TaCZ goes on to perform.
            dataHolder.reloadStateType = ReloadState.StateType.TACTICAL_RELOAD_FEEDING;
            TaCZMagazines.LOGGER.debug("Split reload: no magazine for {}, falling back to the round-by-round reload",
                    gun.getItem());
            return;
        }

        // Reload types other than the two feeding types are left untouched.
        if (dataHolder.reloadStateType != ReloadState.StateType.TACTICAL_RELOAD_FEEDING) {
            return;
        }

        if (!SplitReloadGuns.loadsFromMagazineWhenLoaded(shooter, gun)) {
            return;
        }

        // Switching to the empty-reload type makes TaCZ run its full reload; the bulk marker makes
        // consumeAmmoFromPlayer draw from a magazine instead of loose ammo. Both must be set
        // before the rounds are unchambered and dumped.
        dataHolder.reloadStateType = ReloadState.StateType.EMPTY_RELOAD_FEEDING;
        SplitReloadGuns.markBulkReload(gun);
        SplitReloadGuns.unchamberForTopUp(gun);
        SplitReloadGuns.dumpForSpeedLoader(gun, shooter);
        TaCZMagazines.LOGGER.debug("Split reload: loading {} from a magazine over rounds it still holds",
                gun.getItem());
    }

    /**
     * Clears the reload markers once the reload has finished.
     */
    @Inject(method = "tickReload", at = @At("RETURN"))
    private void taczmagazines$clearMarkersWhenDone(ShooterDataHolder dataHolder, ItemStack gun,
                                                    LivingEntity shooter, CallbackInfoReturnable<ReloadState> cir) {
        if (shooter == null || shooter.level().isClientSide()) {
            return;
        }
        ReloadState state = cir.getReturnValue();
        // A null state counts as finished; markers are cleared only once the state is no longer a
        // reloading one.
        if (state != null && state.getStateType().isReloading()) {
            return;
        }
        SplitReloadGuns.clearReloadMarkers(gun, shooter);
    }

    /**
     * Clears the reload markers when a reload is interrupted.
     */
    @Inject(method = "interruptReload", at = @At("HEAD"))
    private void taczmagazines$clearMarkersOnInterrupt(ShooterDataHolder dataHolder, ItemStack gun,
                                                       LivingEntity shooter, CallbackInfo ci) {
        if (shooter == null || shooter.level().isClientSide()) {
            return;
        }
        SplitReloadGuns.clearReloadMarkers(gun, shooter);
    }
}
