/*
 * Declares what a page-annotated asset container must offer: an id, get and replace access to its
 * annotations, and copying them into and out of a Bundle or an Intent.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;

import com.evleno.content.asset.annotations.AssetAnnotations;

public interface AnnotatableContainer {

    String getContainerId();

    AssetAnnotations getAnnotations();

    void setAnnotations(AssetAnnotations assetAnnotations);

    void readFromBundle(Bundle bundle);

    void writeToBundle(Bundle bundle);

    void writeToIntent(Intent intent);
}
