/*
 * A Tink Mac over a set of keys. computeMac tags data with the primary key and prepends that key's
 * output prefix. verifyMac first tries the keys whose prefix equals the tag's first five bytes,
 * then falls back to keys with no prefix. Keys of the LEGACY prefix type compute and verify over
 * the data with one zero byte appended, so both directions must apply the same rule.
 */
package crypto.mac;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.List;

import com.google.crypto.tink.Mac;
import com.google.crypto.tink.internal.MonitoringClient;
import com.google.crypto.tink.internal.MonitoringUtil;
import com.google.crypto.tink.internal.MutableMonitoringRegistry;
import com.google.crypto.tink.proto.OutputPrefixType;
import com.google.crypto.tink.CryptoFormat;
import com.google.crypto.tink.subtle.Bytes;

public final class KeysetMac implements Mac {
   public final PrimitiveSet keysetHandle;
   public final MonitoringClient.Logger monitor;
   public final MonitoringClient.Logger verifyMonitor;

   public KeysetMac(PrimitiveSet keysetHandle) {
      this.keysetHandle = keysetHandle;
      boolean hasAnnotations = !keysetHandle.annotations.isEmpty();
      MonitoringClient.Logger mon = MonitoringUtil.DO_NOTHING_LOGGER;
      if (hasAnnotations) {
         MonitoringClient client = MutableMonitoringRegistry.globalInstance().getMonitoringClient();
         client.getClass();
      }

      this.monitor = mon;
      this.verifyMonitor = this.monitor;
   }

   @Override
   public final byte[] computeMac(byte[] data) throws GeneralSecurityException {
      MonitoringClient.Logger monitor = this.monitor;
      PrimitiveSet keysetHandle = this.keysetHandle;
      // legacy keys authenticate the data with a trailing zero byte
      if (((PrimitiveSet.Entry) keysetHandle.primary).outputPrefixType.equals(OutputPrefixType.LEGACY)) {
         data = Bytes.concat(data, MacKeyManager.zeroByte);
      }

      try {
         byte[][] parts = new byte[2][];
         byte[] prefix = ((PrimitiveSet.Entry) keysetHandle.primary).identifier;
         parts[0] = prefix == null ? null : Arrays.copyOf(prefix, prefix.length);
         parts[1] = ((Mac) ((PrimitiveSet.Entry) keysetHandle.primary).primitive).computeMac(data);
         byte[] tag = Bytes.concat(parts);
         monitor.getClass();
         return tag;
      } catch (GeneralSecurityException e) {
         monitor.getClass();
         throw e;
      }
   }

   @Override
   public final void verifyMac(byte[] tag, byte[] data) throws GeneralSecurityException {
      int tagLength = tag.length;
      MonitoringClient.Logger verifyMonitor = this.verifyMonitor;
      // Tags of five bytes or fewer are rejected before any key is tried, raw keys included,
      // because a prefixed tag needs at least one MAC byte after its five prefix bytes.
      if (tagLength <= 5) {
         verifyMonitor.getClass();
         throw new GeneralSecurityException("tag too short");
      }

      // A 21-byte tag splits into the 5-byte prefix used to find keys and the 16 bytes passed to
      // each of those keys.
      byte[] prefix = Arrays.copyOf(tag, 5);
      byte[] tagWithoutPrefix = Arrays.copyOfRange(tag, 5, tag.length);
      PrimitiveSet keysetHandle = this.keysetHandle;
      for (PrimitiveSet.Entry entry : (List<PrimitiveSet.Entry>) keysetHandle.getPrimitive(prefix)) {
         byte[] input;
         if (entry.outputPrefixType.equals(OutputPrefixType.LEGACY)) {
            input = Bytes.concat(data, MacKeyManager.zeroByte);
         } else {
            input = data;
         }

         try {
            ((Mac) entry.primitive).verifyMac(tagWithoutPrefix, input);
            verifyMonitor.getClass();
            return;
         } catch (GeneralSecurityException e) {
            MacKeyManager.logger.info("tag prefix matches a key, but cannot verify: " + e);
         }
      }

      // fall back to keys without an output prefix
      for (PrimitiveSet.Entry entry : (List<PrimitiveSet.Entry>) keysetHandle.getPrimitive(CryptoFormat.RAW_PREFIX)) {
         try {
            ((Mac) entry.primitive).verifyMac(tag, data);
            verifyMonitor.getClass();
            return;
         } catch (GeneralSecurityException e) {
            // try the next raw key
         }
      }

      // Reached only when neither a prefixed key nor a raw key accepted the tag.
      verifyMonitor.getClass();
      throw new GeneralSecurityException("invalid MAC");
   }
}
