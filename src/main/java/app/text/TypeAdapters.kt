// The built-in serializers are kotlinx-serialization internals (its own Primitives.kt holds this table).
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.text

import java.util.Locale
import kotlin.time.Duration
import runtime.TypeRefs
import kotlinx.serialization.internal.BooleanArraySerializer
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.ByteArraySerializer
import kotlinx.serialization.internal.ByteSerializer
import kotlinx.serialization.internal.CharArraySerializer
import kotlinx.serialization.internal.CharSerializer
import kotlinx.serialization.internal.DoubleArraySerializer
import kotlinx.serialization.internal.DoubleSerializer
import kotlinx.serialization.internal.DurationSerializer
import kotlinx.serialization.internal.FloatArraySerializer
import kotlinx.serialization.internal.FloatSerializer
import kotlinx.serialization.internal.IntArraySerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.LongArraySerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.NothingSerializer
import kotlinx.serialization.internal.ShortArraySerializer
import kotlinx.serialization.internal.ShortSerializer
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.internal.UByteArraySerializer
import kotlinx.serialization.internal.UByteSerializer
import kotlinx.serialization.internal.UIntArraySerializer
import kotlinx.serialization.internal.UIntSerializer
import kotlinx.serialization.internal.ULongArraySerializer
import kotlinx.serialization.internal.ULongSerializer
import kotlinx.serialization.internal.UShortArraySerializer
import kotlinx.serialization.internal.UShortSerializer
import kotlinx.serialization.internal.UnitSerializer

object TypeAdapters {
    /**
     * Primitive types are keyed by their primitive class and arrays by their array class, so int,
     * IntArray and each other form need their own entry.
     */
    @JvmField
    val adapters: Map<*, *> = mapOf(
        Pair(TypeRefs.forClass(String::class.java), StringSerializer),
        Pair(TypeRefs.forClass(Char::class.javaPrimitiveType!!), CharSerializer),
        Pair(TypeRefs.forClass(CharArray::class.java), CharArraySerializer),
        Pair(TypeRefs.forClass(Double::class.javaPrimitiveType!!), DoubleSerializer),
        Pair(TypeRefs.forClass(DoubleArray::class.java), DoubleArraySerializer),
        Pair(TypeRefs.forClass(Float::class.javaPrimitiveType!!), FloatSerializer),
        Pair(TypeRefs.forClass(FloatArray::class.java), FloatArraySerializer),
        Pair(TypeRefs.forClass(Long::class.javaPrimitiveType!!), LongSerializer),
        Pair(TypeRefs.forClass(LongArray::class.java), LongArraySerializer),
        Pair(TypeRefs.forClass(ULong::class.java), ULongSerializer),
        Pair(TypeRefs.forClass(ULongArray::class.java), ULongArraySerializer),
        Pair(TypeRefs.forClass(Int::class.javaPrimitiveType!!), IntSerializer),
        Pair(TypeRefs.forClass(IntArray::class.java), IntArraySerializer),
        Pair(TypeRefs.forClass(UInt::class.java), UIntSerializer),
        Pair(TypeRefs.forClass(UIntArray::class.java), UIntArraySerializer),
        Pair(TypeRefs.forClass(Short::class.javaPrimitiveType!!), ShortSerializer),
        Pair(TypeRefs.forClass(ShortArray::class.java), ShortArraySerializer),
        Pair(TypeRefs.forClass(UShort::class.java), UShortSerializer),
        Pair(TypeRefs.forClass(UShortArray::class.java), UShortArraySerializer),
        Pair(TypeRefs.forClass(Byte::class.javaPrimitiveType!!), ByteSerializer),
        Pair(TypeRefs.forClass(ByteArray::class.java), ByteArraySerializer),
        Pair(TypeRefs.forClass(UByte::class.java), UByteSerializer),
        Pair(TypeRefs.forClass(UByteArray::class.java), UByteArraySerializer),
        Pair(TypeRefs.forClass(Boolean::class.javaPrimitiveType!!), BooleanSerializer),
        Pair(TypeRefs.forClass(BooleanArray::class.java), BooleanArraySerializer),
        Pair(TypeRefs.forClass(Unit::class.java), UnitSerializer),
        Pair(TypeRefs.forClass(Void::class.java), NothingSerializer),
        Pair(TypeRefs.forClass(Duration::class.java), DurationSerializer),
    )

    // Title-cases the first character using the root locale.
    @JvmStatic
    fun capitalize(s: String): String {
        // An empty string is returned unchanged.
        if (s.length > 0) {
            var c0: String
            val sb = StringBuilder()
            val c = s[0]
            // Only a lowercase first character is changed. Uppercase, titlecase and non-letter
            // first characters are kept as they are.
            if (Character.isLowerCase(c)) {
                var ss = c.toString().uppercase(Locale.ROOT)
                // Some characters uppercase to more than one character. For example, "ßeta" gives
                // "SS", so the result is "S" + "s" + "eta" = "Sseta".
                ss = if (ss.length > 1) {
                    // For 'ŉ' the whole multi-character uppercase form is kept, and its tail is
                    // not lowercased.
                    if (c != 'ŉ') {
                        ss[0].toString() + ss.substring(1).lowercase(Locale.ROOT)
                    } else {
                        ss
                    }
                } else {
                    // Title case differs from upper case for digraphs. For example, 'ǆ' becomes
                    // 'ǅ', not 'Ǆ'.
                    Character.toTitleCase(c).toString()
                }
                c0 = ss
            } else {
                c0 = c.toString()
            }
            return sb.append(c0).append(s.substring(1)).toString()
        } else {
            return s
        }
    }
}
