// Stand-in for the Mixin runtime, used to run the mod here: no class is woven. Where TaCZ's
// method would run an injected handler, the caller runs it through inject(), on a mixin instance
// that sees the target's fields; its @Shadow methods call the target's.
package standin;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.GeneratorAdapter;
import org.objectweb.asm.commons.Method;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public final class Mixins {
    private static final Map<Class<?>, Class<?>> CONCRETE = new HashMap<>();
    private static Object target;

    private Mixins() {
    }

    /** Runs the mixin's handler as the woven target method would, with its arguments then the callback info. */
    public static <C extends CallbackInfo> C inject(Class<?> mixin, String handler, Object onTarget, C info, Object... args) {
        try {
            Object applied = concrete(mixin).getDeclaredConstructor().newInstance();
            for (Field field : mixin.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                Field source = onTarget.getClass().getDeclaredField(field.getName());
                source.setAccessible(true);
                field.setAccessible(true);
                field.set(applied, source.get(onTarget));
            }
            java.lang.reflect.Method method = Arrays.stream(mixin.getDeclaredMethods())
                    .filter(m -> m.getName().equals(handler)).findFirst().orElseThrow();
            method.setAccessible(true);
            Object[] all = Arrays.copyOf(args, args.length + 1);
            all[args.length] = info;
            target = onTarget;
            method.invoke(applied, all);
            return info;
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException runtime) throw runtime;
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What a generated @Shadow method runs: the target's method of that name. */
    public static Object shadow(String name, Object[] args) throws ReflectiveOperationException {
        java.lang.reflect.Method method = Arrays.stream(target.getClass().getDeclaredMethods())
                .filter(m -> m.getName().equals(name) && m.getParameterCount() == args.length).findFirst().orElseThrow();
        method.setAccessible(true);
        return method.invoke(target, args);
    }

    // An abstract mixin gets a subclass whose abstract (@Shadow) methods call shadow().
    private static Class<?> concrete(Class<?> mixin) throws IllegalAccessException {
        if (!Modifier.isAbstract(mixin.getModifiers())) return mixin;
        Class<?> known = CONCRETE.get(mixin);
        if (known != null) return known;
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_FRAMES | ClassWriter.COMPUTE_MAXS);
        writer.visit(Opcodes.V17, Opcodes.ACC_PUBLIC, Type.getInternalName(mixin) + "$Applied", null,
                Type.getInternalName(mixin), null);
        Method init = Method.getMethod("void <init> ()");
        GeneratorAdapter constructor = new GeneratorAdapter(Opcodes.ACC_PUBLIC, init, null, null, writer);
        constructor.loadThis();
        constructor.invokeConstructor(Type.getType(mixin), init);
        constructor.returnValue();
        constructor.endMethod();
        for (java.lang.reflect.Method abstractMethod : mixin.getDeclaredMethods()) {
            if (!Modifier.isAbstract(abstractMethod.getModifiers())) continue;
            Method shadow = Method.getMethod(abstractMethod);
            GeneratorAdapter body = new GeneratorAdapter(Opcodes.ACC_PUBLIC, shadow, null, null, writer);
            body.push(abstractMethod.getName());
            body.loadArgArray();
            body.invokeStatic(Type.getType(Mixins.class), Method.getMethod("Object shadow (String, Object[])"));
            body.unbox(shadow.getReturnType());
            body.returnValue();
            body.endMethod();
        }
        writer.visitEnd();
        Class<?> made = MethodHandles.privateLookupIn(mixin, MethodHandles.lookup()).defineClass(writer.toByteArray());
        CONCRETE.put(mixin, made);
        return made;
    }
}
