/*
 * Lookup-table arithmetic in the field of integers modulo the prime 929, built from the powers of
 * 3.
 */
package crypto.galois;

/**
 * 伽罗瓦域 GF(929) 运算
 */
public final class GaloisField929 {
   public static final GaloisField929 instance = new GaloisField929();
   public final int[] expTable = new int[929];
   public final int[] logTable = new int[929];
   public final ModulusPoly zero;
   public final ModulusPoly one;

   public GaloisField929() {
      int value = 1;

      // expTable[i] = 3^i mod 929; expTable[928] is 1 again, since 3^928 ≡ 1 modulo the prime 929,
      // so exponents are reduced mod 928.
      for (int i = 0; i < 929; i++) {
         expTable[i] = value;
         value = value * 3 % 929;
      }

      for (int i = 0; i < 928; i++) {
         logTable[expTable[i]] = i;
      }

      zero = new ModulusPoly(this, new int[]{0});
      one = new ModulusPoly(this, new int[]{1});
   }

   /**
    * Example: inverse(3) reads logTable[3] = 1 and returns expTable[927] = 310, and 3 * 310 = 930
    * ≡ 1.
    */
   public final int inverse(int value) {
      if (value != 0) {
         return expTable[928 - logTable[value]];
      } else {
         throw new ArithmeticException();
      }
   }

   /**
    * Adds logarithms mod 928: multiply(3, 3) returns expTable[2] = 9, and a zero factor returns 0
    * without using the tables.
    */
   public final int multiply(int left, int right) {
      return left != 0 && right != 0 ? expTable[(logTable[left] + logTable[right]) % 928] : 0;
   }
}
