/*
 * Defers a startActivityForResult call: redirect launches the stored intent from the stored
 * activity with the stored request code, and does nothing when the intent is null.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

final class StartActivityForResultTask
  extends ActivityRedirect
{
  final Activity activity;
  final Intent intent;
  final int requestCode;
  
  StartActivityForResultTask(Intent intent, Activity activity, int requestCode)
  {
    this.intent = intent;
    this.activity = activity;
    this.requestCode = requestCode;
  }
  
  @Override
  public final void redirect()
  {
    if (this.intent != null) {
      this.activity.startActivityForResult(this.intent, this.requestCode);
    }
  }
}
