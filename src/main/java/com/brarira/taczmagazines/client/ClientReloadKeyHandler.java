package com.brarira.taczmagazines.client;

import com.brarira.taczmagazines.item.MagazineItem;
import com.brarira.taczmagazines.item.MagazineReloadSource;
import com.brarira.taczmagazines.magazine.MagazineFamilySystem;
import com.brarira.taczmagazines.magazine.SplitReloadGuns;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.event.common.GunReloadEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Freezes, when the local player starts a reload, whether it tops up a loaded gun from a
 * magazine and the extended level of that magazine, until the reload is over.
 */
@OnlyIn(Dist.CLIENT)
public final class ClientReloadKeyHandler {
    private static boolean frozenBulkReload;
    private static int frozenExtLevel = -1;

    private ClientReloadKeyHandler() {
    }

    public static boolean isFrozenBulkReload() {
        return frozenBulkReload;
    }

    /** The extended level of the magazine the reload loads from, -1 when it loads from none. */
    public static int getFrozenExtLevel() {
        return frozenExtLevel;
    }

    public static void onReload(GunReloadEvent event) {
        LocalPlayer player = Minecraft.getInstance().player;
        // The local player's own reload, not the integrated server's.
        if (player == null || event.getEntity() != player) {
            return;
        }
        // Reset first, so every early return below leaves no value from the previous reload.
        frozenBulkReload = false;
        frozenExtLevel = -1;
        ItemStack gun = event.getGunItemStack();
        if (!SplitReloadGuns.managed(gun) || SplitReloadGuns.scopeBlocksBulkLoad(gun)) {
            return;
        }
        // The same choice the server makes in startReload.
        boolean loaded = SplitReloadGuns.roundsInGun(gun) > 0;
        // A loaded gun is frozen only if it may top up from a magazine, and an empty gun only if a
        // usable magazine exists. Otherwise both values stay reset.
        if (loaded ? !SplitReloadGuns.loadsFromMagazineWhenLoaded(player, gun)
                : !SplitReloadGuns.hasUsableMagazine(player, gun)) {
            return;
        }
        // The gun's selected slot is preferred, as on the server; otherwise the magazine with the
        // most rounds is used.
        ItemStack magazine = MagazineReloadSource.findUsableMagazine(
                player.getCapability(Capabilities.ItemHandler.ENTITY), gun, SplitReloadGuns.selectedSlot(gun));
        // True only for a top-up of a loaded gun. An empty-gun bulk reload keeps false but still
        // freezes the level.
        frozenBulkReload = loaded;
        // A base family, an unknown family or no family tag gives 0 here, not -1.
        frozenExtLevel = MagazineFamilySystem.getExtLevelForFamily(MagazineItem.getMagazineFamilyId(magazine));
    }

    public static void onClientTick(ClientTickEvent.Post event) {
        LocalPlayer player = Minecraft.getInstance().player;
        // Values are held until the synced reload state stops reporting a reload, or the player is
        // gone.
        if (player == null || !IGunOperator.fromLivingEntity(player).getSynReloadState().getStateType().isReloading()) {
            frozenBulkReload = false;
            frozenExtLevel = -1;
        }
    }
}
