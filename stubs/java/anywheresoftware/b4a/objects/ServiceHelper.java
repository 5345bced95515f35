// Stand-in for the B4A runtime's service helper: there is no starter service.
package anywheresoftware.b4a.objects;

import android.app.Activity;
import anywheresoftware.b4a.BA;

public class ServiceHelper {
	public static class StarterHelper {
		public static boolean startFromActivity(Activity activity, BA ba, Runnable onStarted, boolean isMain) {
			return true;
		}
	}
}
