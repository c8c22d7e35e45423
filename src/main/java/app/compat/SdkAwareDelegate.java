/*
 * Picks the delegate implementation by Android platform level. createDelegate returns an
 * Api34Delegate at level 34 or above, and otherwise defers to the parent factory. The level is
 * read reflectively once, when the nested holder class is first initialized.
 */
package app.compat;

import app.compat.api.Delegate;
import app.compat.api34.Api34Delegate;
import app.compat.base.DelegateFactory;

public class SdkAwareDelegate extends DelegateFactory {
   private final boolean isApiAtLeast(int version) {
      Integer sdkInt = SdkIntHolder.SDK_INT;
      // A null level counts as new enough, so a failed read yields the Api34Delegate; for example,
      // level 33 gives false and null gives true.
      return sdkInt == null || sdkInt >= version;
   }

   @Override
   public Delegate createDelegate() {
      return this.isApiAtLeast(34) ? new Api34Delegate() : super.createDelegate();
   }

   private static final class SdkIntHolder {
      public static final SdkIntHolder INSTANCE = new SdkIntHolder();
      public static final Integer SDK_INT = getSDK_INT();

      // Reads Build.VERSION.SDK_INT reflectively; null when it is unavailable or not positive
      private static final Integer getSDK_INT() {
         Integer sdkInt;
         try {
            Object value = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
            if (value instanceof Integer) {
               sdkInt = (Integer) value;
            } else {
               sdkInt = null;
            }
         } catch (Throwable e) {
            sdkInt = null;
         }

         return sdkInt != null && sdkInt > 0 ? sdkInt : null;
      }
   }
}
