package app.ui;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class BadgeCountLoader extends CacheableRequest {

  public BadgeCountLoader() {
    this(0);
  }

  protected BadgeCountLoader(int flags) {
    super(flags);
  }

  @Override
  protected final String getApiPath() {
    return "badgecount.json";
  }

  /**
   * Expects the body to be a JSON object with a "response" object inside. The showcase unread
   * count is forced to zero when the session user has no showcase insights (sales engagement).
   */
  public UnreadSummary parseBadgeCount(Context ctx, ApiResponse<JsonElement> json) {
    JsonObject response = json.body.getAsJsonObject().getAsJsonObject("response");

    UnreadSummary unreadSummary = new UnreadSummary(response);
    if (!SessionManager.getInstance().getUserInfo().featureFlags.salesEngagementEnabled) {
      unreadSummary.showcaseUnreadCount = 0;
    }

    return unreadSummary;
  }

  @Override
  public Object parseResponse(Context ctx, ApiResponse apiResponse) {
    return parseBadgeCount(ctx, apiResponse);
  }
}
