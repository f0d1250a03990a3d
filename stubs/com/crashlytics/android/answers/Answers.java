// Stand-in for Crashlytics' Answers kit (not served): a kit the app starts and never calls.
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit {
}
