package crypto.mac;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.List;

import com.google.crypto.tink.subtle.Bytes;
import u2.t1_2;

public final class KeysetMac implements i2.l_2 {
   public final h.h_2 keysetHandle;
   public final c1.d_2 monitor;
   public final c1.d_2 verifyMonitor;

   public KeysetMac(h.h_2 keysetHandle) {
      this.keysetHandle = keysetHandle;
      boolean hasAnnotations = !((s2.a_2) keysetHandle.d).a.isEmpty();
      c1.d_2 mon = p2.r_2.a;
      if (hasAnnotations) {
         p2.f_2 registered = (p2.f_2) p2.g_2.b.a.get();
         p2.f_2 client = registered == null ? p2.g_2.c : registered;
         p2.r_2.g(keysetHandle);
         client.getClass();
      }

      this.monitor = mon;
      this.verifyMonitor = this.monitor;
   }

   @Override
   public final byte[] b(byte[] data) throws GeneralSecurityException {
      c1.d_2 monitor = this.monitor;
      h.h_2 keysetHandle = this.keysetHandle;
      // legacy keys authenticate the data with a trailing zero byte
      if (((i2.m_2) keysetHandle.b).e.equals(t1_2.LEGACY)) {
         data = Bytes.concat(data, MacKeyManager.zeroByte);
      }

      try {
         byte[][] parts = new byte[2][];
         byte[] prefix = ((i2.m_2) keysetHandle.b).c;
         parts[0] = prefix == null ? null : Arrays.copyOf(prefix, prefix.length);
         parts[1] = ((i2.l_2) ((i2.m_2) keysetHandle.b).b).b(data);
         byte[] tag = Bytes.concat(parts);
         monitor.getClass();
         return tag;
      } catch (GeneralSecurityException e) {
         monitor.getClass();
         throw e;
      }
   }

   @Override
   public final void a(byte[] tag, byte[] data) throws GeneralSecurityException {
      int tagLength = tag.length;
      c1.d_2 verifyMonitor = this.verifyMonitor;
      if (tagLength <= 5) {
         verifyMonitor.getClass();
         throw new GeneralSecurityException("tag too short");
      }

      byte[] prefix = Arrays.copyOf(tag, 5);
      byte[] tagWithoutPrefix = Arrays.copyOfRange(tag, 5, tag.length);
      h.h_2 keysetHandle = this.keysetHandle;
      for (i2.m_2 entry : (List<i2.m_2>) keysetHandle.n(prefix)) {
         byte[] input;
         if (entry.e.equals(t1_2.LEGACY)) {
            input = Bytes.concat(data, MacKeyManager.zeroByte);
         } else {
            input = data;
         }

         try {
            ((i2.l_2) entry.b).a(tagWithoutPrefix, input);
            verifyMonitor.getClass();
            return;
         } catch (GeneralSecurityException e) {
            MacKeyManager.logger.info("tag prefix matches a key, but cannot verify: " + e);
         }
      }

      // fall back to keys without an output prefix
      for (i2.m_2 entry : (List<i2.m_2>) keysetHandle.n(i2.b_2.a)) {
         try {
            ((i2.l_2) entry.b).a(tag, data);
            verifyMonitor.getClass();
            return;
         } catch (GeneralSecurityException e) {
            // try the next raw key
         }
      }

      verifyMonitor.getClass();
      throw new GeneralSecurityException("invalid MAC");
   }
}
