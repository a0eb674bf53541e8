// Stand-in for TaCZ.
package com.tacz.guns.api.item.gun;

import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;

import java.util.function.Consumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public abstract class AbstractGunItem extends Item implements IGun {
    protected AbstractGunItem() { super(new Properties().stacksTo(1)); }

    static CompoundTag data(ItemStack stack) { return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).getUnsafe(); }
    static void edit(ItemStack stack, Consumer<CompoundTag> edit) { CustomData.update(DataComponents.CUSTOM_DATA, stack, edit); }

    public ResourceLocation getGunId(ItemStack gun) { return ResourceLocation.tryParse(data(gun).getString("GunId")); }
    public void setGunId(ItemStack gun, ResourceLocation gunId) { edit(gun, tag -> tag.putString("GunId", gunId.toString())); }
    public int getCurrentAmmoCount(ItemStack gun) { return data(gun).getInt("GunCurrentAmmoCount"); }
    public void setCurrentAmmoCount(ItemStack gun, int count) { edit(gun, tag -> tag.putInt("GunCurrentAmmoCount", count)); }
    public boolean hasBulletInBarrel(ItemStack gun) { return data(gun).getBoolean("HasBulletInBarrel"); }
    public void setBulletInBarrel(ItemStack gun, boolean bullet) { edit(gun, tag -> tag.putBoolean("HasBulletInBarrel", bullet)); }
    public boolean useDummyAmmo(ItemStack gun) { return data(gun).getBoolean("DummyAmmo"); }

    public ResourceLocation getAttachmentId(ItemStack gun, AttachmentType type) { return ResourceLocation.tryParse(data(gun).getString("Attachment" + type)); }
}
