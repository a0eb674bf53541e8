// Stand-in for Minecraft.
package net.minecraft.network.codec;

import java.util.function.BiConsumer;
import java.util.function.Function;

public record StreamCodec<B, V>(BiConsumer<B, V> encoder, Function<B, V> decoder) {
    public static <B, V> StreamCodec<B, V> ofMember(BiConsumer<V, B> encoder, Function<B, V> decoder) {
        return new StreamCodec<>((buffer, value) -> encoder.accept(value, buffer), decoder);
    }

    public static <B, V> StreamCodec<B, V> unit(V value) {
        // Any value encodes here; Minecraft throws when it differs from the unit value.
        return new StreamCodec<>((buffer, v) -> { }, buffer -> value);
    }

    public void encode(B buffer, V value) { encoder.accept(buffer, value); }
    public V decode(B buffer) { return decoder.apply(buffer); }
}
