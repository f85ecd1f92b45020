package app.lambda;

import java.io.Serializable;

/** kotlin.jvm.internal.Ref.BooleanRef under the name the code uses: a boolean that a posted task sets. */
public final class ResultCallback implements Serializable {
    public boolean element;
}
