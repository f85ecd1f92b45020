package r4;

import kotlin.Result;

/** Statics of kotlin.Result under the name the code uses; a is exceptionOrNull of an unboxed result. */
public final class h_2 {
    public static Throwable a(Object result) {
        return result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
    }
}
