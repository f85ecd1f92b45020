package app.functions;

/** kotlin.jvm.functions.Function0 under a second name (see functions.Callback). */
public interface Callback<R> extends functions.Callback<R> {
}
