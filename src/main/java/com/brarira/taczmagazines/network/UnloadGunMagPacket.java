/*
 * Client request that ejects the magazine stored in the main-hand gun. The gun's current rounds
 * move into the magazine, the gun drops to zero, the stored key is cleared, and the magazine goes
 * to the player's inventory or the ground.
 */
package com.brarira.taczmagazines.network;

import com.brarira.taczmagazines.capability.GunMagazineCapability;
import com.brarira.taczmagazines.item.MagazineItem;
import com.tacz.guns.api.item.IGun;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Takes the magazine out of the held gun, with the gun's rounds in it. */
public class UnloadGunMagPacket implements CustomPacketPayload {
    public static final Type<UnloadGunMagPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("taczmagazines", "unload_gun_mag"));
    public static final StreamCodec<FriendlyByteBuf, UnloadGunMagPacket> STREAM_CODEC = StreamCodec.unit(new UnloadGunMagPacket());

    @Override
    public Type<UnloadGunMagPacket> type() {
        return TYPE;
    }

    public static void handle(UnloadGunMagPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            ItemStack gun = player.getMainHandItem();
            if (!(gun.getItem() instanceof IGun iGun)) return;
            // of() is always present here because the IGun check above already passed.
            GunMagazineCapability.of(gun).ifPresent(cap -> {
                ItemStack magazine = cap.getStoredMagazine();
                // With no stored magazine the result is EMPTY, not a MagazineItem, so the gun
                // keeps its rounds and nothing changes.
                if (!(magazine.getItem() instanceof MagazineItem item)) return;
                // Rounds move before the gun is zeroed; for example, a gun showing 7 rounds yields
                // a magazine holding 7 and a gun holding 0.
                item.setAmmoCount(magazine, iGun.getCurrentAmmoCount(gun));
                iGun.setCurrentAmmoCount(gun, 0);
                cap.clearMagazine();
                BulletTransferPacket.give(player, magazine);
            });
        });
    }
}
