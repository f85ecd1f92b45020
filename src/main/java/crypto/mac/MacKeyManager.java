/*
 * Wraps a set of MAC primitives into one KeysetMac after checking that each MacKey entry's stored
 * identifier equals the key's own output prefix. Its logger and zeroByte are also used by
 * KeysetMac, for verify failures and for LEGACY input.
 */
package crypto.mac;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Logger;

import com.google.crypto.tink.Key;
import com.google.crypto.tink.Mac;
import com.google.crypto.tink.mac.MacKey;
import com.google.crypto.tink.util.Bytes;

public final class MacKeyManager implements PrimitiveWrapper {
   public static final Logger logger = Logger.getLogger(MacKeyManager.class.getName());
   public static final byte[] zeroByte = {0};
   public static final MacKeyManager instance = new MacKeyManager();

   @Override
   public final Class getPrimitiveClass() {
      return Mac.class;
   }

   @Override
   public final Object wrap(PrimitiveSet primitiveSet) throws GeneralSecurityException {
      Iterator iterator = ((ConcurrentMap) primitiveSet.entries).values().iterator();

      while (iterator.hasNext()) {
         for (PrimitiveSet.Entry entry : (List<PrimitiveSet.Entry>) iterator.next()) {
            Key key = entry.key;
            if (key instanceof MacKey) {
               MacKey macKey = (MacKey) key;
               byte[] prefix = entry.identifier;
               Bytes outputPrefix = Bytes.copyFrom(prefix == null ? null : Arrays.copyOf(prefix, prefix.length));
               if (!outputPrefix.equals(macKey.getOutputPrefix())) {
                  throw new GeneralSecurityException("Mac Key with parameters " + macKey.getParameters() + " has wrong output prefix (" + macKey.getOutputPrefix() + ") instead of (" + outputPrefix + ")");
               }
            }
         }
      }

      return new KeysetMac(primitiveSet);
   }

   @Override
   public final Class getInputPrimitiveClass() {
      return Mac.class;
   }
}
