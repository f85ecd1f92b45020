package enrollment;

import lambdas.KotlinLambda;

import kotlin.jvm.functions.Function1;

import core.KotlinUnit;

import kotlinx.serialization.json.JsonBuilder;

import runtime.KotlinIntrinsics;

/**
 * Builder block applied to the Json instance created in EnrollmentApi.
 */
public final class JsonConfig extends KotlinLambda implements Function1 {
   public static final JsonConfig INSTANCE = new JsonConfig(1);

   @Override
   public final Object invoke(Object value) {
      JsonBuilder builder = (JsonBuilder) value;
      KotlinIntrinsics.checkNotNullParameter("$this$Json", builder);
      // Keys with no matching descriptor element are skipped instead of failing, so payloads with
      // extra fields still decode.
      builder.setIgnoreUnknownKeys(true);
      return KotlinUnit.INSTANCE;
   }

   public JsonConfig(int arity) {
      super(arity);
   }
}
