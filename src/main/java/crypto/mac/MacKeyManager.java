package crypto.mac;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Logger;

import crypto.mac.q_2;

public final class MacKeyManager implements i2.o_2 {
   public static final Logger logger = Logger.getLogger(MacKeyManager.class.getName());
   public static final byte[] zeroByte = {0};
   public static final MacKeyManager instance = new MacKeyManager();

   @Override
   public final Class a() {
      return i2.l_2.class;
   }

   @Override
   public final Object b(h.h_2 primitiveSet) throws GeneralSecurityException {
      Iterator iterator = ((ConcurrentMap) primitiveSet.a).values().iterator();

      while (iterator.hasNext()) {
         for (i2.m_2 entry : (List<i2.m_2>) iterator.next()) {
            i2.b_2 key = entry.h;
            if (key instanceof q_2) {
               q_2 macKey = (q_2) key;
               byte[] prefix = entry.c;
               w2.a_2 outputPrefix = w2.a_2.a(prefix == null ? null : Arrays.copyOf(prefix, prefix.length));
               if (!outputPrefix.equals(macKey.b())) {
                  throw new GeneralSecurityException("Mac Key with parameters " + macKey.c() + " has wrong output prefix (" + macKey.b() + ") instead of (" + outputPrefix + ")");
               }
            }
         }
      }

      return new KeysetMac(primitiveSet);
   }

   @Override
   public final Class c() {
      return i2.l_2.class;
   }
}
