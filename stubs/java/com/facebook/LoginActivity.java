/* Stand-in for the Facebook SDK 3.x LoginActivity (not the real SDK): declared in the manifest, never started by the stand-in Session. */
package com.facebook;

import android.app.Activity;

public class LoginActivity extends Activity {
}
