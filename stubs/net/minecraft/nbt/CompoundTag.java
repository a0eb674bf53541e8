// Stand-in for Minecraft.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public boolean contains(String key) { return values.containsKey(key); }
    public boolean contains(String key, int type) {
        Object v = values.get(key);
        return v != null && type == (v instanceof Boolean ? TAG_BYTE : v instanceof Integer ? TAG_INT
                : v instanceof String ? TAG_STRING : v instanceof ListTag ? TAG_LIST : TAG_COMPOUND);
    }
    public boolean isEmpty() { return values.isEmpty(); }
    public void remove(String key) { values.remove(key); }
    public void putBoolean(String key, boolean value) { values.put(key, value); }
    public void putInt(String key, int value) { values.put(key, value); }
    public void putString(String key, String value) { values.put(key, value); }
    public void put(String key, Tag value) { values.put(key, value); }
    public boolean getBoolean(String key) { return values.get(key) instanceof Boolean b && b; }
    /**
     * A boolean gives 0 here; Minecraft stores booleans as bytes and gives 1 or 0.
     */
    public int getInt(String key) { return values.get(key) instanceof Integer i ? i : 0; }
    public String getString(String key) { return values.get(key) instanceof String s ? s : ""; }
    public CompoundTag getCompound(String key) { return values.get(key) instanceof CompoundTag t ? t : new CompoundTag(); }
    /**
     * Only compound lists come back: any other type asked for gives an empty list, where Minecraft
     * returns a stored list of that type.
     */
    public ListTag getList(String key, int type) { return values.get(key) instanceof ListTag l && type == TAG_COMPOUND ? l : new ListTag(); }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        values.forEach((key, value) -> copy.values.put(key, value instanceof Tag tag ? tag.copy() : value));
        return copy;
    }

    @Override
    public boolean equals(Object o) { return o instanceof CompoundTag other && values.equals(other.values); }
    @Override
    public int hashCode() { return values.hashCode(); }
}
