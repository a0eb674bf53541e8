// Stand-in for Minecraft.
package net.minecraft.nbt;

import java.util.ArrayList;

public class ListTag extends ArrayList<CompoundTag> implements Tag {
    /**
     * A non-compound tag throws here; Minecraft's lists hold any one tag type.
     */
    public boolean add(Tag tag) { return super.add((CompoundTag) tag); }
    public CompoundTag getCompound(int index) { return get(index); }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        forEach(tag -> copy.add(tag.copy()));
        return copy;
    }
}
