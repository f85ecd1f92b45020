package app.core;

/** kotlin.Unit under a second name (see core.KotlinUnit). */
public final class KotlinUnit extends core.KotlinUnit {
}
