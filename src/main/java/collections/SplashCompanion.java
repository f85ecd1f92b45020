package collections;

/** kotlin.collections.EmptyList under a second name (see DefaultLists). */
public final class SplashCompanion extends DefaultLists {
}
