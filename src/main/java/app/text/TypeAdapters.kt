// The built-in serializers are kotlinx-serialization internals (its own Primitives.kt holds this table).
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.text

import kotlin.Pair as AdapterBinding
import kotlin.ULong as ArrayValue
import kotlin.ULongArray as ByteArrayValue
import kotlin.UByte as EnumValue
import kotlin.Unit as KotlinUnit
import kotlin.UInt as ListValue
import kotlin.UByteArray as LiteralValue
import kotlin.UIntArray as MapValue
import kotlin.UShort as StructValue
import kotlin.UShortArray as TupleValue
import java.util.Locale
import kotlin.time.Duration as ErrorInfo
import runtime.TypeRefs
import kotlinx.serialization.internal.BooleanArraySerializer as BooleanArrayAdapter
import kotlinx.serialization.internal.BooleanSerializer as BooleanAdapter
import kotlinx.serialization.internal.ByteArraySerializer as ByteArrayAdapter
import kotlinx.serialization.internal.ByteSerializer as ByteAdapter
import kotlinx.serialization.internal.CharArraySerializer as CharArrayAdapter
import kotlinx.serialization.internal.CharSerializer as CharAdapter
import kotlinx.serialization.internal.DoubleArraySerializer as SplashCompanion
import kotlinx.serialization.internal.DoubleSerializer as ComponentHost
import kotlinx.serialization.internal.DurationSerializer as ResultAdapter
import kotlinx.serialization.internal.FloatArraySerializer as FloatArrayAdapter
import kotlinx.serialization.internal.FloatSerializer as FloatAdapter
import kotlinx.serialization.internal.IntArraySerializer as ConnectionResult
import kotlinx.serialization.internal.IntSerializer as IntAdapter
import kotlinx.serialization.internal.LongArraySerializer as LongArrayAdapter
import kotlinx.serialization.internal.LongSerializer as FailureCallback
import kotlinx.serialization.internal.NothingSerializer as VoidAdapter
import kotlinx.serialization.internal.ShortArraySerializer as ShortArrayAdapter
import kotlinx.serialization.internal.ShortSerializer as ShortAdapter
import kotlinx.serialization.internal.UByteArraySerializer as EnumArrayAdapter
import kotlinx.serialization.internal.UByteSerializer as EnumAdapter
import kotlinx.serialization.internal.UIntArraySerializer as MapAdapter
import kotlinx.serialization.internal.UIntSerializer as ListAdapter
import kotlinx.serialization.internal.ULongArraySerializer as DownloadDialog
import kotlinx.serialization.internal.ULongSerializer as ObjectAdapter
import kotlinx.serialization.internal.UShortArraySerializer as SetArrayAdapter
import kotlinx.serialization.internal.UShortSerializer as SetAdapter
import kotlinx.serialization.internal.UnitSerializer as UnitAdapter

object TypeAdapters {
    /**
     * Primitive types are keyed by their primitive class and arrays by their array class, so int,
     * IntArray and each other form need their own entry.
     */
    @JvmField
    val adapters: Map<*, *> = mapOf(
        AdapterBinding(TypeRefs.forClass(String::class.java), StringAdapter.INSTANCE),
        AdapterBinding(TypeRefs.forClass(Char::class.javaPrimitiveType!!), CharAdapter),
        AdapterBinding(TypeRefs.forClass(CharArray::class.java), CharArrayAdapter),
        AdapterBinding(TypeRefs.forClass(Double::class.javaPrimitiveType!!), ComponentHost),
        AdapterBinding(TypeRefs.forClass(DoubleArray::class.java), SplashCompanion),
        AdapterBinding(TypeRefs.forClass(Float::class.javaPrimitiveType!!), FloatAdapter),
        AdapterBinding(TypeRefs.forClass(FloatArray::class.java), FloatArrayAdapter),
        AdapterBinding(TypeRefs.forClass(Long::class.javaPrimitiveType!!), FailureCallback),
        AdapterBinding(TypeRefs.forClass(LongArray::class.java), LongArrayAdapter),
        AdapterBinding(TypeRefs.forClass(ArrayValue::class.java), ObjectAdapter),
        AdapterBinding(TypeRefs.forClass(ByteArrayValue::class.java), DownloadDialog),
        AdapterBinding(TypeRefs.forClass(Int::class.javaPrimitiveType!!), IntAdapter),
        AdapterBinding(TypeRefs.forClass(IntArray::class.java), ConnectionResult),
        AdapterBinding(TypeRefs.forClass(ListValue::class.java), ListAdapter),
        AdapterBinding(TypeRefs.forClass(MapValue::class.java), MapAdapter),
        AdapterBinding(TypeRefs.forClass(Short::class.javaPrimitiveType!!), ShortAdapter),
        AdapterBinding(TypeRefs.forClass(ShortArray::class.java), ShortArrayAdapter),
        AdapterBinding(TypeRefs.forClass(StructValue::class.java), SetAdapter),
        AdapterBinding(TypeRefs.forClass(TupleValue::class.java), SetArrayAdapter),
        AdapterBinding(TypeRefs.forClass(Byte::class.javaPrimitiveType!!), ByteAdapter),
        AdapterBinding(TypeRefs.forClass(ByteArray::class.java), ByteArrayAdapter),
        AdapterBinding(TypeRefs.forClass(EnumValue::class.java), EnumAdapter),
        AdapterBinding(TypeRefs.forClass(LiteralValue::class.java), EnumArrayAdapter),
        AdapterBinding(TypeRefs.forClass(Boolean::class.javaPrimitiveType!!), BooleanAdapter),
        AdapterBinding(TypeRefs.forClass(BooleanArray::class.java), BooleanArrayAdapter),
        AdapterBinding(TypeRefs.forClass(KotlinUnit::class.java), UnitAdapter),
        AdapterBinding(TypeRefs.forClass(Void::class.java), VoidAdapter),
        AdapterBinding(TypeRefs.forClass(ErrorInfo::class.java), ResultAdapter),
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
                val c2 = c.toString()
                var ss = c2.uppercase(Locale.ROOT)
                // Some characters uppercase to more than one character. For example, "ßeta" gives
                // "SS", so the result is "S" + "s" + "eta" = "Sseta".
                ss = if ((ss.length > 1)) {
                    // For 'ŉ' the whole multi-character uppercase form is kept, and its tail is
                    // not lowercased.
                    if ((c != 'ŉ')) {
                        (ss[0].toString() + ss.substring(1).lowercase(Locale.ROOT))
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
            val cWithC0 = sb.append(c0)
            val string = s.substring(1)
            val cWithC1 = cWithC0.append(string)
            val obj = cWithC1.toString()
            return obj
        } else {
            return s
        }
    }
}
