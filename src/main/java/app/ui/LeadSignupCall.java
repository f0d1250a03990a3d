package app.ui;

import android.content.Context;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class LeadSignupCall extends BaseParamCall {

  /**
   * Signs email + position + "Android" with HMAC-SHA512 and sends the hex digest as authkey. A
   * null email or position enters the string as "null".
   */
  public LeadSignupCall(String email, String position) {
    // Request parameters.
    params.put("email", email);
    params.put("position", position);
    params.put("device", "Android");
    try {
      String deviceGe = "Android";
      String concat = email + position + deviceGe;
      byte[] keyBytes = "HMAC_KEY_PLACEHOLDER".getBytes();
      SecretKeySpec key = new SecretKeySpec(keyBytes, "HmacSHA512");
      Mac mac = Mac.getInstance("HmacSHA512");
      mac.init(key);
      // getBytes uses the platform default charset, so the server must hash the same bytes.
      byte[] bytes = mac.doFinal(concat.getBytes());
      String authKey = Encoding.HexEncoder.encode(bytes);
      params.put("authkey", authKey);
    } catch (Exception e) {
      // The request is sent without an authkey
    }
  }

  /** System property holding another lead server's URL, used instead of the vendor's (a server on this machine in tests). */
  public static final String URL_PROPERTY = "evleno.leadSignupUrl";

  @Override
  public final String getUrl() {
    String setting = System.getProperty(URL_PROPERTY);
    return TextHelper.isEmpty(setting) ? "https://www.vendor.example/signup/lead" : setting;
  }

  @Override
  public final Object parseResponse(Context context, ApiResponse response) {
    return null;
  }
}
