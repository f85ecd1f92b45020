package app.lambda;

/** kotlin.jvm.internal.Lambda under a second name (see lambdas.KotlinLambda). */
public abstract class KotlinLambda<R> extends lambdas.KotlinLambda<R> {
    public KotlinLambda(int arity) {
        super(arity);
    }
}
