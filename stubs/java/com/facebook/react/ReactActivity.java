// Stand-in for the React Native runtime (the host program, which cannot run on the JVM): only the members this app calls.
package com.facebook.react;

import android.os.Bundle;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Starts the app's instance and shows a plain root view for the component that
 * getMainComponentName() names (no JavaScript runs here: the view shows the name).
 */
public abstract class ReactActivity extends AppCompatActivity {
  private ReactInstanceManager reactInstanceManager;

  protected abstract String getMainComponentName();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    reactInstanceManager = ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
    reactInstanceManager.createReactContextInBackground();
    TextView rootView = new TextView(this);
    rootView.setText(getMainComponentName());
    setContentView(rootView);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (isFinishing()) {
      reactInstanceManager.destroy();
    }
  }
}
