package coroutines;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

/**
 * Dispatchers under the names the code uses.
 */
public final class l0_2 {
    public static final CoroutineDispatcher b = Dispatchers.getIO();

    private l0_2() {}

    public static CoroutineDispatcher a() {
        return Dispatchers.getIO();
    }
}
