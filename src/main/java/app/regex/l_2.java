package app.regex;

/** Number parsing of kotlin.text.StringsKt under a second name (see k5.l_2). */
public final class l_2 extends k5.l_2 {
}
