package runtime;

import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

/** kotlin.jvm.internal.Reflection under the name the code uses: the KClass of a Java class. */
public final class TypeRefs {
    public static KClass forClass(Class type) { return Reflection.getOrCreateKotlinClass(type); }
}
