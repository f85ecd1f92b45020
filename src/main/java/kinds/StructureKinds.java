package kinds;

import kotlinx.serialization.descriptors.StructureKind;

/**
 * kotlinx-serialization's StructureKind.CLASS under the name the code uses.
 */
public final class StructureKinds {
    public static final StructureKind CLASS = StructureKind.CLASS.INSTANCE;

    private StructureKinds() {}
}
