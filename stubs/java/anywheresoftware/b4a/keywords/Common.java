// Stand-in for the B4A runtime's Common keywords.
package anywheresoftware.b4a.keywords;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;
import java.util.ArrayList;
import java.util.Arrays;

public class Common {
	public static final Object Null = null;
	public static float Density = 1;
	private static ProgressDialog progress;

	public static void LogImpl(String logId, String message, int color) {
		Log.i("B4A", message);
	}

	public static Exception LastException(BA ba) {
		return BA.lastException;
	}

	public static Object Sender(BA ba) {
		return BA.lastSender;
	}

	public static void StartActivity(BA ba, Object activity) {
		Intent i = activity instanceof Intent ? (Intent) activity : new Intent(BA.applicationContext, (Class<?>) activity);
		BA.applicationContext.startActivity(i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public static void CallSubDelayed(BA ba, Object component, String sub) {
		ba.callSubDelayed((Class<?>) component, sub);
	}

	public static void CallSubDelayed2(BA ba, Object component, String sub, Object arg) {
		ba.callSubDelayed((Class<?>) component, sub, arg);
	}

	public static void CallSubDelayed3(BA ba, Object component, String sub, Object arg1, Object arg2) {
		ba.callSubDelayed((Class<?>) component, sub, arg1, arg2);
	}

	public static void WaitFor(String event, BA ba, BA.ResumableSub rsub, Object sender) {
		ba.waitFor(event, rsub, sender);
	}

	public static void MsgboxAsync(CharSequence message, CharSequence title, BA ba) {
		Msgbox2Async(message, title, "OK", "", "", null, ba, true);
	}

	/** Each non-empty button text is a button; msgbox_result gets -1, -2 or -3. */
	public static void Msgbox2Async(CharSequence message, CharSequence title, String positive, String cancel, String negative,
			CanvasWrapper.BitmapWrapper icon, BA ba, boolean cancelable) {
		DialogInterface.OnClickListener l = (d, which) -> ba.raiseEvent(null, "msgbox_result", which);
		AlertDialog.Builder b = new AlertDialog.Builder(ba.act()).setMessage(message).setTitle(title).setCancelable(cancelable)
				.setOnCancelListener(d -> ba.raiseEvent(null, "msgbox_result", DialogInterface.BUTTON_NEUTRAL));
		if (positive.length() > 0) b.setPositiveButton(positive, l);
		if (cancel.length() > 0) b.setNeutralButton(cancel, l);
		if (negative.length() > 0) b.setNegativeButton(negative, l);
		b.show();
	}

	public static void ToastMessageShow(CharSequence message, boolean longDuration) {
		Toast.makeText(BA.applicationContext, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	public static void ProgressDialogShow(BA ba, CharSequence text) {
		ProgressDialogHide();
		progress = ProgressDialog.show(ba.act(), "", text);
	}

	public static void ProgressDialogHide() {
		if (progress != null) progress.dismiss();
		progress = null;
	}

	public static Map createMap(Object[] keysValues) {
		Map m = new Map();
		m.Initialize();
		for (int i = 0; i < keysValues.length; i += 2) m.Put(keysValues[i], keysValues[i + 1]);
		return m;
	}

	public static List ArrayToList(Object[] array) {
		List l = new List();
		l.setObject(new ArrayList<>(Arrays.asList(array)));
		return l;
	}

	/**
	 * The format argument is ignored and the value is printed with String.valueOf; B4A's smart
	 * strings apply the format given in the string, such as a number of decimal places or a date
	 * format.
	 */
	public static String SmartStringFormatter(String format, Object value) {
		return String.valueOf(value);
	}

	public static int DipToCurrent(int dip) {
		return (int) (dip * Density);
	}

	public static int PerYToCurrent(float percent, BA ba) {
		return (int) (percent / 100 * BA.applicationContext.getResources().getDisplayMetrics().heightPixels);
	}
}
