/*
 * Declares view and presenter contracts: a drawable holder with scale, expansion and padding, a
 * toolbar view a presenter can drive, and a presenter with refresh and show or hide state calls.
 * The nested JsonResponseParser turns an HTTP response into a Gson JSON tree. It raises
 * SPApiFailedException for a failed HTTP status, and also for a top-level error object even when
 * the status is a success.
 */
package app.ui;

import android.graphics.drawable.Drawable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evleno.api.exceptions.SPApiFailedException;

import java.io.IOException;
import java.io.InputStreamReader;

import okhttp3.Response;
import okhttp3.ResponseBody;

public interface DrawableView {
    float getScale();

    boolean isExpanded();

    void setDrawable(Drawable drawable);

    void setPadding(int left, int top, int right, int bottom);

    interface Presenter extends PresenterContract<ToolbarView> {

        public static class JsonResponseParser implements ResponseParser<JsonElement> {
            public JsonElement parse2(final Response response) throws IOException {
                // A missing response or body raises an IOException, not an API failure.
                if (response == null || response.body() == null) {
                    throw new IOException("Response is null");
                } else {
                    final ResponseBody body = response.body();

                    // A non-success HTTP status fails with that status before the body is read.
                    if (!response.isSuccessful()) {
                        final int code = response.code();
                        throw new SPApiFailedException(code, response.message());
                    } else {
                        final JsonElement result = new JsonParser().parse(new InputStreamReader(body.byteStream()));

                        // An error is recognised only when the top level is an object whose error
                        // member is itself an object. For example, a body of [1,2] or
                        // {"error":"x"} is returned unchanged.
                        final JsonObject error;
                        if (result == null) {
                            error = null;
                        } else if (!result.isJsonObject()) {
                            error = null;
                        } else {
                            final JsonObject jsonObject = result.getAsJsonObject();
                            final JsonElement jsonObjectError = jsonObject.get("error");
                            if (jsonObjectError == null) {
                                error = null;
                            } else if (!jsonObjectError.isJsonObject()) {
                                error = null;
                            } else {
                                error = jsonObject.getAsJsonObject("error");
                            }
                        }

                        if (error != null) {
                            // The -1 default sends an error without a code down the plain failure
                            // path.
                            final int code = JsonFields.getInt(error, "code", -1);

                            // Only these two codes carry the error object in the exception. For
                            // example, an HTTP 200 body {"error":{"code":40105}} throws with
                            // status 200 and that object.
                            if (code == 40105 || code == 40106) {
                                throw new SPApiFailedException(response.code(), response.message(), error);
                            }

                            throw new SPApiFailedException(response.code(), response.message());
                        }

                        return result;
                    }
                }
            }

            /**
             * Delegates to parse2, which holds all the parsing rules.
             */
            @Override
            public JsonElement parse(final Response response) throws IOException {
                return this.parse2(response);
            }
        }

        public void refresh();

        public void showContent();

        public void showError();

        public void showLoading();

        public void hideLoading();

        public void showEmpty();
    }


    public interface ToolbarView extends ContextHolder {
        void clear();

        void dismiss();

        void focus();

        void hideIcon();

        void hideSubtitle();

        void setButtonLabel(CharSequence charSequence);

        void setEnabled(boolean enabled);

        void setHint(CharSequence charSequence);

        void setMessage(CharSequence charSequence);

        void setText(String text);

        void setTitle2(CharSequence charSequence);

        void setUrl(String url);

        void showActions();

        void showDivider();

        void showIcon();

        void showSubtitle();
    }

}
