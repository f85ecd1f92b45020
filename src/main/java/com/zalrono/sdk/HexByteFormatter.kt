/*
 * Formats one byte as two lowercase hex digits, e.g. 10 as "0a".
 */
package com.zalrono.sdk

internal object HexByteFormatter : (Byte) -> CharSequence {
    override fun invoke(byte: Byte): CharSequence = "%02x".format(byte)
}
