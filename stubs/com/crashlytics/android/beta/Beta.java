// Stand-in for Crashlytics' Beta kit (not served): a kit the app starts and never calls.
package com.crashlytics.android.beta;

import io.fabric.sdk.android.Kit;

public class Beta extends Kit {
}
