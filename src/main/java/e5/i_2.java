package e5;

/** kotlin.jvm.internal.Intrinsics.Kotlin under the name the code uses: the owner kotlinc gives a reference to a local function. */
public final class i_2 {
    private i_2() {
    }
}
