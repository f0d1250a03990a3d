package app.ui;

/**
 * This adapts a single Boolean argument to BaseAssetFragment.access$1500. A non-Boolean argument
 * fails the cast.
 */
final class BooleanFunction implements Function {
   public static final BooleanFunction INSTANCE = new BooleanFunction();

   public BooleanFunction() {
   }

   @Override
   public final Object invoke(Object b) {
      return BaseAssetFragment.access$1500((Boolean)b);
   }
}
