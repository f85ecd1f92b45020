package app.core;

/** kotlin.Result's exceptionOrNull of an unboxed result, under the name the code uses. */
public final class ResultUtils {
    public static Throwable exceptionOrNull(Object result) { return r4.h_2.a(result); }
}
