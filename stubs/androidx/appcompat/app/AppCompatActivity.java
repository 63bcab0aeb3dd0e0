// Stand-in for androidx.appcompat's AppCompatActivity, whose AAR no registry reachable here serves.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
