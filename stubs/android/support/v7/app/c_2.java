// Stand-in for the Android support library's AppCompatActivity, under the obfuscated name that the
// code extends: a plain android.app.Activity.
package android.support.v7.app;

public class c_2 extends android.app.Activity {
}
