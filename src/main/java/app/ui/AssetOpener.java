package app.ui;

/**
 * Hands an asset off to a mechanism outside the app's own viewers and reports the outcome
 * through a callback.
 */
public interface AssetOpener {

    void open(OpenCallback callback);

    interface OpenCallback {

        /**
         * Values used by the openers: 1 handed off, 2 error from the PDF library, 4 no opener
         * applies.
         */
        void onResult(int result);

    }

}
