/*
 * Configures the Json used for enrollment bodies so that decoding skips keys the reply classes do
 * not declare. EnrollmentApi passes the single instance to the Json builder function, which
 * invokes it once with the builder.
 */
package enrollment;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

import kotlinx.serialization.json.JsonBuilder;

import kotlin.jvm.internal.Intrinsics;

/**
 * Builder block applied to the Json instance created in EnrollmentApi.
 */
public final class JsonConfig extends Lambda implements Function1 {
   /**
    * Arity 1 matches the single builder argument.
    */
   public static final JsonConfig INSTANCE = new JsonConfig(1);

   @Override
   public final Object invoke(Object value) {
      JsonBuilder builder = (JsonBuilder) value;
      Intrinsics.checkNotNullParameter(builder, "$this$Json");
      // This is the only setting changed; everything else keeps the Json defaults.
      builder.setIgnoreUnknownKeys(true);
      return Unit.INSTANCE;
   }

   public JsonConfig(int arity) {
      super(arity);
   }
}
