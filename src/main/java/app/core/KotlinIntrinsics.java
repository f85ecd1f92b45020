package app.core;

/** Kotlin runtime statics under a second name (see app.intrinsics.KotlinIntrinsics). */
public class KotlinIntrinsics extends app.intrinsics.KotlinIntrinsics {
}
