// The built-in serializers are kotlinx-serialization internals (its own Primitives.kt holds this table).
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.text

import java.util.Locale
import kotlin.time.Duration
import kotlin.jvm.internal.Reflection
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

/**
 * Lookup table from KClass to the built-in serializer for primitives, primitive arrays, their
 * unsigned forms, String, Unit, Void and Duration, plus a first-letter capitalizer that uses the
 * root locale.
 */
object TypeAdapters {
    /**
     * Keys are KClass objects, so lookups must use a KClass; primitives are keyed through their
     * primitive Java class, which getOrCreateKotlinClass maps to the same KClass as Int::class and
     * the like, and Void maps to NothingSerializer. The map is typed Map<*, *>, so callers cast
     * each result to a serializer themselves.
     */
    @JvmField
    val adapters: Map<*, *> = mapOf(
        Pair(Reflection.getOrCreateKotlinClass(String::class.java), StringSerializer),
        Pair(Reflection.getOrCreateKotlinClass(Char::class.javaPrimitiveType!!), CharSerializer),
        Pair(Reflection.getOrCreateKotlinClass(CharArray::class.java), CharArraySerializer),
        Pair(Reflection.getOrCreateKotlinClass(Double::class.javaPrimitiveType!!), DoubleSerializer),
        Pair(Reflection.getOrCreateKotlinClass(DoubleArray::class.java), DoubleArraySerializer),
        Pair(Reflection.getOrCreateKotlinClass(Float::class.javaPrimitiveType!!), FloatSerializer),
        Pair(Reflection.getOrCreateKotlinClass(FloatArray::class.java), FloatArraySerializer),
        Pair(Reflection.getOrCreateKotlinClass(Long::class.javaPrimitiveType!!), LongSerializer),
        Pair(Reflection.getOrCreateKotlinClass(LongArray::class.java), LongArraySerializer),
        Pair(Reflection.getOrCreateKotlinClass(ULong::class.java), ULongSerializer),
        Pair(Reflection.getOrCreateKotlinClass(ULongArray::class.java), ULongArraySerializer),
        Pair(Reflection.getOrCreateKotlinClass(Int::class.javaPrimitiveType!!), IntSerializer),
        Pair(Reflection.getOrCreateKotlinClass(IntArray::class.java), IntArraySerializer),
        Pair(Reflection.getOrCreateKotlinClass(UInt::class.java), UIntSerializer),
        Pair(Reflection.getOrCreateKotlinClass(UIntArray::class.java), UIntArraySerializer),
        Pair(Reflection.getOrCreateKotlinClass(Short::class.javaPrimitiveType!!), ShortSerializer),
        Pair(Reflection.getOrCreateKotlinClass(ShortArray::class.java), ShortArraySerializer),
        Pair(Reflection.getOrCreateKotlinClass(UShort::class.java), UShortSerializer),
        Pair(Reflection.getOrCreateKotlinClass(UShortArray::class.java), UShortArraySerializer),
        Pair(Reflection.getOrCreateKotlinClass(Byte::class.javaPrimitiveType!!), ByteSerializer),
        Pair(Reflection.getOrCreateKotlinClass(ByteArray::class.java), ByteArraySerializer),
        Pair(Reflection.getOrCreateKotlinClass(UByte::class.java), UByteSerializer),
        Pair(Reflection.getOrCreateKotlinClass(UByteArray::class.java), UByteArraySerializer),
        Pair(Reflection.getOrCreateKotlinClass(Boolean::class.javaPrimitiveType!!), BooleanSerializer),
        Pair(Reflection.getOrCreateKotlinClass(BooleanArray::class.java), BooleanArraySerializer),
        Pair(Reflection.getOrCreateKotlinClass(Unit::class.java), UnitSerializer),
        Pair(Reflection.getOrCreateKotlinClass(Void::class.java), NothingSerializer),
        Pair(Reflection.getOrCreateKotlinClass(Duration::class.java), DurationSerializer),
    )

    // Title-cases the first character using the root locale.
    @JvmStatic
    fun capitalize(s: String): String {
        // An empty string is returned as is, which also keeps s[0] and substring(1) from failing.
        if (s.length > 0) {
            var c0: String
            val sb = StringBuilder()
            val c = s[0]
            // Only a lowercase first character is changed; an uppercase, titlecase, digit or other
            // first character is copied through, so Hello and 1abc come back unchanged.
            if (Character.isLowerCase(c)) {
                // Uppercasing may produce more than one char, for example ß becomes SS.
                var ss = c.toString().uppercase(Locale.ROOT)
                // A multi-char result keeps its first char and lowercases the rest, so ßa yields
                // Ssa.
                ss = if (ss.length > 1) {
                    // ŉ uppercases to ʼN and is kept as that pair, because lowercasing the tail
                    // would give ʼn, which is not capitalized.
                    if (c != 'ŉ') {
                        ss[0].toString() + ss.substring(1).lowercase(Locale.ROOT)
                    } else {
                        ss
                    }
                } else {
                    // For a single-char result the titlecase mapping is used instead of the
                    // uppercase one, so ǆ becomes ǅ rather than Ǆ.
                    Character.toTitleCase(c).toString()
                }
                c0 = ss
            } else {
                c0 = c.toString()
            }
            // The remainder is appended unchanged; hello world becomes Hello world.
            return sb.append(c0).append(s.substring(1)).toString()
        } else {
            return s
        }
    }
}
