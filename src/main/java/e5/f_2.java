package e5;

/** kotlin.jvm.internal.DefaultConstructorMarker: the type of the marker parameter of default-argument constructors. */
public final class f_2 {
    private f_2() {
    }
}
