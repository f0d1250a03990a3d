package app.ui;

import android.content.Intent;
import android.os.Bundle;

import com.evleno.volley.Request;
import com.evleno.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

/**
 * Lifecycle hooks a presenter receives from its host activity. T is the view side the presenter
 * talks to.
 */
public interface PresenterContract<T extends ContextHolder> {

  /**
   * Called from the Android onCreate(..) event. "passes" the intent's extra data that otherwise the presenter cannot
   * access.
   */
  void onArguments(Bundle bundle);

  /**
   * Called when the views are (partly) initialized.
   */
  void onViewReady();

  /**
   * Called from onActivityResult(..) with the result data.
   */
  void onIntent(Intent intent);


  final class RatingsRepository implements AssetStore {

    @Override
    public final void updatePosition(String key, int state, long timestamp) {
      // Throws when key is null.
      Preconditions.checkParameterIsNotNull(key, "assetId");
      // Only key and state are placed in the sync request.
      try {
        V3ApiClient.Holder.instance.execute((Request) new RatingSyncTask(key, state));
      } catch (VolleyError e) {
        throw sneakyThrow(e);
      }
    }

    @Override
    public final RatingsResponse getStore() {
      // The raw result is checked for null and then cast. A result of another type throws
      // ClassCastException.
      Object execute;
      try {
        execute = V3ApiClient.Holder.instance.execute((Request) new RatingLoader());
      } catch (VolleyError e) {
        throw sneakyThrow(e);
      }

      Preconditions.checkExpressionValueIsNotNull(execute, "EvlenoMobileApi.get().p\u2026Request(GetRatingsCall())");
      return (RatingsResponse) execute;
    }

    @Override
    public final RatingEntry getItem(String assetId) {
      Preconditions.checkParameterIsNotNull(assetId, "assetId");
      return new RatingEntry();
    }

    @Override
    public final List<RatingEntry> getAllItems() {
      return new ArrayList<>();
    }

    // Rethrows the request's error unchanged, as the Kotlin original did, without declaring it.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws E {
      throw (E) throwable;
    }
  }

}
