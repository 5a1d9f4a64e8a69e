package com.cynorix;

import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.google.firebase.perf.metrics.AppStartTrace;

public class MainActivity extends ReactActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each timestamp is recorded before the super call, so the start-up trace includes the
        // framework's own lifecycle work.
        AppStartTrace.setLauncherActivityOnCreateTime("com.cynorix.MainActivity");
        // Must run before super.onCreate so the window and the views it creates use AppTheme.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
    }

  /**
   * Returns the name of the main component registered from JavaScript. This is
   * used to schedule rendering of the component.
   */
  @Override
  protected String getMainComponentName() {
    return "Delta";
  }

  @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.cynorix.MainActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.cynorix.MainActivity");
        super.onStart();
    }
}
