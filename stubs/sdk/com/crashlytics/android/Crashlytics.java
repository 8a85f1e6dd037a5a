// Stand-in for Crashlytics (com.crashlytics.android, not served by the registry): the crash
// reporting kit given to Fabric.with. Crash reporting to the service is not available here.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
