package kinds;

import kotlinx.serialization.descriptors.SerialKind;

/**
 * kotlinx-serialization's SerialKind.ENUM under the name the code uses.
 */
public final class JsonKinds {
    public static final SerialKind ENUM = SerialKind.ENUM.INSTANCE;

    private JsonKinds() {}
}
