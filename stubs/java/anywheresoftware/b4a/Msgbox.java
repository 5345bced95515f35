// Stand-in for the B4A runtime's dialog helper.
package anywheresoftware.b4a;

public class Msgbox {
	public static boolean isDismissing;

	public static void dismiss(boolean closeAll) {
		anywheresoftware.b4a.keywords.Common.ProgressDialogHide();
	}
}
