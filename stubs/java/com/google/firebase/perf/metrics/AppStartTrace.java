// Stand-in for Firebase Performance's start-up trace (not served here): records each launcher
// activity lifecycle time, keyed by "<activity>#<event>", in place of sending a trace.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppStartTrace {
  private static final Map<String, Long> TIMES = new ConcurrentHashMap<>();

  public static void setLauncherActivityOnCreateTime(String activity) {
    TIMES.put(activity + "#onCreate", SystemClock.elapsedRealtime());
  }

  public static void setLauncherActivityOnStartTime(String activity) {
    TIMES.put(activity + "#onStart", SystemClock.elapsedRealtime());
  }

  public static void setLauncherActivityOnResumeTime(String activity) {
    TIMES.put(activity + "#onResume", SystemClock.elapsedRealtime());
  }

  public static Map<String, Long> getRecordedTimes() {
    return TIMES;
  }
}
