/*
 * A one-argument function that narrows any Number to a byte and passes it as the only argument to
 * String.format, returning the result; instance is a shared ready-made object.
 */
package app.bridge;

import java.util.Arrays;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ByteFormatter extends Lambda implements Function1 {
   public static final ByteFormatter instance = new ByteFormatter(1);

   public ByteFormatter(int arity) {
      super(arity);
   }

   @Override
   public final Object invoke(Object value) {
      // byteValue keeps only the low 8 bits, so 300 becomes 44 before formatting.
      String formatted = String.format("", Arrays.copyOf(new Object[]{Byte.valueOf(((Number) value).byteValue())}, 1));
      Intrinsics.checkNotNullExpressionValue(formatted, "format(...)");
      return formatted;
   }
}
