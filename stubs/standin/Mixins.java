// Stand-in for the Mixin runtime: nothing is woven; inject() runs a handler on a mixin instance
// holding the target's fields, whose @Shadow methods call the target's.
package standin;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.GeneratorAdapter;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public final class Mixins {
    private static Object target;

    public static <C extends CallbackInfo> C inject(Class<?> mixin, String handler, Object onTarget, C info, Object... args) {
        try {
            Object applied = concrete(mixin).getDeclaredConstructor().newInstance();
            for (Field field : mixin.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                Field source = onTarget.getClass().getDeclaredField(field.getName());
                source.setAccessible(true);
                field.setAccessible(true);
                // Fields are copied into the mixin instance, so a handler's writes never reach the
                // target, unlike a woven mixin whose shadow fields are the target's own.
                field.set(applied, source.get(onTarget));
            }
            Object[] all = Arrays.copyOf(args, args.length + 1);
            all[args.length] = info;
            target = onTarget;
            method(mixin, handler).invoke(applied, all);
            return info;
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException cause ? cause : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Object shadow(String name, Object[] args) throws ReflectiveOperationException {
        return method(target.getClass(), name).invoke(target, args);
    }

    private static Method method(Class<?> owner, String name) {
        // Takes the first method with that name whatever its parameters; Mixin matches a shadow by
        // name and full signature.
        Method method = Arrays.stream(owner.getDeclaredMethods()).filter(m -> m.getName().equals(name)).findFirst().orElseThrow();
        method.setAccessible(true);
        return method;
    }

    // An abstract mixin gets a subclass whose @Shadow methods call shadow().
    private static Class<?> concrete(Class<?> mixin) throws IllegalAccessException {
        if (!Modifier.isAbstract(mixin.getModifiers())) return mixin;
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_FRAMES);
        writer.visit(Opcodes.V17, Opcodes.ACC_PUBLIC, Type.getInternalName(mixin) + "$Applied", null, Type.getInternalName(mixin), null);
        org.objectweb.asm.commons.Method init = org.objectweb.asm.commons.Method.getMethod("void <init> ()");
        GeneratorAdapter code = new GeneratorAdapter(Opcodes.ACC_PUBLIC, init, null, null, writer);
        code.loadThis();
        code.invokeConstructor(Type.getType(mixin), init);
        code.returnValue();
        code.endMethod();
        for (Method shadow : mixin.getDeclaredMethods()) {
            if (!Modifier.isAbstract(shadow.getModifiers())) continue;
            org.objectweb.asm.commons.Method signature = org.objectweb.asm.commons.Method.getMethod(shadow);
            code = new GeneratorAdapter(Opcodes.ACC_PUBLIC, signature, null, null, writer);
            code.push(shadow.getName());
            code.loadArgArray();
            code.invokeStatic(Type.getType(Mixins.class), org.objectweb.asm.commons.Method.getMethod("Object shadow (String, Object[])"));
            code.unbox(signature.getReturnType());
            code.returnValue();
            code.endMethod();
        }
        return MethodHandles.privateLookupIn(mixin, MethodHandles.lookup()).defineHiddenClass(writer.toByteArray(), true).lookupClass();
    }
}
