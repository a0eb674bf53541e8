/*
 * Client-to-server request that moves a single round between loose ammo and a magazine. The client
 * sends a slot and a direction. The server validates them on the main thread, then splits one
 * magazine off that slot, changes its count by one and puts it back. Whatever cannot go back, and
 * any unloaded round, goes to the player's inventory or is dropped.
 */
package com.brarira.taczmagazines.network;

import com.brarira.taczmagazines.item.MagazineItem;
import com.brarira.taczmagazines.magazine.MagazineFamilySystem;
import com.tacz.guns.api.item.IAmmo;
import com.tacz.guns.api.item.builder.AmmoItemBuilder;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Loads one loose round into the magazine in a slot, or unloads one from it. */
public class BulletTransferPacket implements CustomPacketPayload {
    public static final Type<BulletTransferPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("taczmagazines", "bullet_transfer"));
    /**
     * encode writes the int and then the boolean, and decode reads them in that same order;
     * changing one without the other misreads the packet.
     */
    public static final StreamCodec<FriendlyByteBuf, BulletTransferPacket> STREAM_CODEC = StreamCodec.ofMember(BulletTransferPacket::encode, BulletTransferPacket::decode);

    private final int slot;
    private final boolean unload;

    @Override
    public Type<BulletTransferPacket> type() {
        return TYPE;
    }

    public BulletTransferPacket(int slot, boolean unload) {
        this.slot = slot;
        this.unload = unload;
    }

    public static void encode(BulletTransferPacket pkt, FriendlyByteBuf buf) {
        buf.writeInt(pkt.slot);
        buf.writeBoolean(pkt.unload);
    }

    public static BulletTransferPacket decode(FriendlyByteBuf buf) {
        return new BulletTransferPacket(buf.readInt(), buf.readBoolean());
    }

    public static void handle(BulletTransferPacket pkt, IPayloadContext ctx) {
        // The slot comes from the client, so it is only used inside transferOne's checks, run on
        // the server thread.
        ctx.enqueueWork(() -> transferOne(ctx.player(), pkt.slot, pkt.unload));
    }

    // Moves one round between the player's loose ammo and one magazine split off the stack in the slot.
    static void transferOne(Player player, int slot, boolean unload) {
        IItemHandler inventory = player.getCapability(Capabilities.ItemHandler.ENTITY);
        // Rejects out-of-range slots before any inventory access, since the index is whatever the
        // client sent.
        if (inventory == null || slot < 0 || slot >= inventory.getSlots()) return;
        ItemStack stack = inventory.getStackInSlot(slot);
        if (!(stack.getItem() instanceof MagazineItem item)) return;
        MagazineFamilySystem.Family family = MagazineFamilySystem.getFamily(MagazineItem.getMagazineFamilyId(stack));
        // A magazine whose family is not in the current discovery result, such as one from a gun
        // no longer loaded, is left untouched.
        if (family == null) return;
        int rounds = item.getAmmoCount(stack);
        // For a load, the capacity test runs before takeLooseRound, so a full magazine never costs
        // ammo. Example: capacity 5 with 4 rounds takes one loose round and ends at 5, while at 5
        // it stops.
        if (unload ? rounds <= 0 : rounds >= family.capacity() || !takeLooseRound(inventory, family.ammoId())) return;

        // Only one magazine is split off, so with a stack of three identical magazines just one
        // changes; the count read above is valid for it because stacked items share their data.
        ItemStack magazine = inventory.extractItem(slot, 1, false);
        item.setAmmoCount(magazine, rounds + (unload ? -1 : 1));
        // The changed magazine no longer matches any others left in the slot, so it may not merge
        // back; the remainder goes to the player.
        ItemStack left = inventory.insertItem(slot, magazine, false);
        if (!left.isEmpty()) give(player, left);
        if (unload) give(player, AmmoItemBuilder.create().setId(family.ammoId()).setCount(1).build());
    }

    private static boolean takeLooseRound(IItemHandler inventory, ResourceLocation ammoId) {
        for (int i = 0; i < inventory.getSlots(); i++) {
            ItemStack stack = inventory.getStackInSlot(i);
            // Takes from the first stack of the matching ammo id only, one round at a time.
            if (stack.getItem() instanceof IAmmo ammo && ammoId.equals(ammo.getAmmoId(stack))) {
                return !inventory.extractItem(i, 1, false).isEmpty();
            }
        }
        return false;
    }

    static void give(Player player, ItemStack stack) {
        // When the inventory cannot hold the stack it is dropped at the player's position instead
        // of being lost.
        if (!player.getInventory().add(stack)) player.spawnAtLocation(stack);
    }
}
