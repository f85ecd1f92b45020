/*
 * The setting of the native proxy stand-in (stubs/zalrono_sdk_ffi): ZALRONO_SDK_UPSTREAMS names
 * the upstream of each address code as code=http://host:port pairs, separated by commas, and is
 * read when a proxy starts. This sets it inside the running process (libc setenv through JNA),
 * so tests and the start can point the codes at stand-in servers listening on port 0.
 */
package stubs.zalrono;

import com.sun.jna.Library;
import com.sun.jna.Native;

public final class ZalronoUpstreams {
    interface LibC extends Library {
        int setenv(String name, String value, int overwrite);
    }

    private ZalronoUpstreams() {
    }

    public static void set(String pairs) {
        Native.load("c", LibC.class).setenv("ZALRONO_SDK_UPSTREAMS", pairs, 1);
    }
}
