package app.bridge;

import java.util.Arrays;
import kotlin.jvm.internal.Intrinsics;

public final class ByteFormatter extends e5.j_2 implements d5.l_2 {
   public static final ByteFormatter instance = new ByteFormatter(1);

   public ByteFormatter(int arity) {
      super(arity);
   }

   @Override
   public final Object invoke(Object value) {
      String formatted = String.format("", Arrays.copyOf(new Object[]{Byte.valueOf(((Number) value).byteValue())}, 1));
      Intrinsics.checkNotNullExpressionValue(formatted, "format(...)");
      return formatted;
   }
}
