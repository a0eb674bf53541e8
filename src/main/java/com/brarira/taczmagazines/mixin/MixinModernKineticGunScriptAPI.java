package com.brarira.taczmagazines.mixin;

import com.brarira.taczmagazines.magazine.SplitReloadGuns;
import com.tacz.guns.api.item.gun.AbstractGunItem;
import com.tacz.guns.item.ModernKineticGunScriptAPI;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adjusts the ammo checks and consumption of TaCZ's gun script API for guns handled by the
 * split reload.
 */
@Mixin(value = ModernKineticGunScriptAPI.class, remap = false)
public abstract class MixinModernKineticGunScriptAPI {

    @Shadow
    private ItemStack itemStack;

    @Shadow
    private LivingEntity shooter;

    @Shadow
    private AbstractGunItem abstractGunItem;

    @Shadow
    public abstract boolean isReloadingNeedConsumeAmmo();

    /**
     * For managed guns, when the reload does not need to consume ammo, reports the needed amount
     * as consumed without taking anything from the player.
     */
    @Inject(method = "consumeAmmoFromPlayer", at = @At("HEAD"), cancellable = true)
    private void taczmagazines$freeInCreative(int neededAmount, CallbackInfoReturnable<Integer> cir) {
        // This hook and the magazine hook below never both set a value: this one acts only when
        // the reload consumes no ammo, the other only when it does.
        if (this.itemStack == null || !SplitReloadGuns.managed(this.itemStack)) {
            return;
        }
        if (this.isReloadingNeedConsumeAmmo()) {
            return;
        }
        // Reports the full amount as delivered while the player's inventory stays untouched.
        cir.setReturnValue(neededAmount);
    }

    /**
     * For managed guns whose reload is marked bulk, takes the rounds from a magazine instead of
     * the player's loose ammo.
     */
    @Inject(method = "consumeAmmoFromPlayer", at = @At("HEAD"), cancellable = true)
    private void taczmagazines$drawFromMagazine(int neededAmount, CallbackInfoReturnable<Integer> cir) {
        if (this.itemStack == null || this.shooter == null || !SplitReloadGuns.managed(this.itemStack)
                || !SplitReloadGuns.isBulkReload(this.itemStack) || !this.isReloadingNeedConsumeAmmo()) {
            return;
        }
        // Rounds come from the shooter's entity item handler, starting at the slot the gun records
        // as selected.
        IItemHandler inventory = this.shooter.getCapability(Capabilities.ItemHandler.ENTITY);
        cir.setReturnValue(SplitReloadGuns.drawFromLoadingDevice(inventory, this.itemStack, neededAmount,
                SplitReloadGuns.selectedSlot(this.itemStack)));
    }

    /**
     * For guns fed by loose ammo only, answers the ammo check from the shooter's loose ammo,
     * unless the reload consumes no ammo or the gun uses dummy ammo.
     */
    @Inject(method = "hasAmmoToConsume", at = @At("HEAD"), cancellable = true)
    private void taczmagazines$ignoreHiddenClips(CallbackInfoReturnable<Boolean> cir) {
        if (this.itemStack == null || !SplitReloadGuns.feedsLooseAmmoOnly(this.itemStack)) {
            return;
        }
        if (!this.isReloadingNeedConsumeAmmo()) {
            return;
        }
        // Guns using dummy ammo keep TaCZ's check.
        if (this.abstractGunItem != null && this.abstractGunItem.useDummyAmmo(this.itemStack)) {
            return;
        }
        // Replaces TaCZ's answer, so only the shooter's loose ammo decides whether a reload can
        // start.
        cir.setReturnValue(SplitReloadGuns.hasLooseAmmo(this.shooter, this.itemStack));
    }
}
