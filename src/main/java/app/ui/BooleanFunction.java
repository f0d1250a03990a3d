package app.ui;

import kotlin.jvm.functions.Function1;

/**
 * This adapts a single Boolean argument to BaseAssetFragment.trackOpenedViaToast. A non-Boolean argument
 * fails the cast.
 */
final class BooleanFunction implements Function1 {
   public static final BooleanFunction INSTANCE = new BooleanFunction();

   public BooleanFunction() {
   }

   @Override
   public final Object invoke(Object ftue) {
      return BaseAssetFragment.trackOpenedViaToast((Boolean)ftue);
   }
}
