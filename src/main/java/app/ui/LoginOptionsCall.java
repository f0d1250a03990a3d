/*
 * Requests the login options for a key from "login/options/<key>" and turns the JSON array body
 * into LoginOption objects, skipping any element that fails to parse.
 */
package app.ui;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evleno.login.model.LoginOption;

import java.util.ArrayList;
import java.util.List;

public final class LoginOptionsCall extends JsonApiRequest {

  private final String optionsKey;

  public LoginOptionsCall(String optionsKey) {
    super(0);
    this.optionsKey = optionsKey;
  }

  @Override
  protected final String getEndpoint() {
    return "login/options/" + optionsKey;
  }

  @Override
  @SuppressWarnings("unchecked")
  public final Object parseResponse(Context context, ApiResponse response) {
    return parseLoginOptions(response);
  }

  /**
   * The body must be a JSON array; that cast is outside the try, so only per-element failures are
   * caught.
   */
  private static List<LoginOption> parseLoginOptions(ApiResponse<JsonElement> response) {
    List<LoginOption> loginOptions = new ArrayList<>();
    for (JsonElement element : (JsonArray) response.body) {
      try {
        LoginOption loginOption = new LoginOption((JsonObject) element);
        loginOptions.add(loginOption);
      } catch (Exception e) {
        Logger.warning("GetLoginOptionsCall", e.getMessage(), e);
      }
    }
    return loginOptions;
  }
}
