// Stand-in for the B4A runtime's Panel; LoadLayout inflates res/layout/<name> and binds its views by tag.
package anywheresoftware.b4a.objects;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

public class PanelWrapper extends ViewWrapper<ViewGroup> {
	public void LoadLayout(String layout, BA ba) {
		int id = ba.activity.getResources().getIdentifier(layout.toLowerCase(BA.cul), "layout", BA.packageName);
		View root = LayoutInflater.from(ba.activity).inflate(id, getObject(), false);
		getObject().addView(root);
		bind(ba, root);
	}

	/** The module's field _tag gets the view; the view raises tag_click, tag_longclick, tag_itemclick... */
	@SuppressWarnings({"unchecked", "rawtypes"})
	static void bind(BA ba, View v) {
		// Here the Android tag serves as the view's designer name and event prefix; in B4A, Tag is
		// free user data, and views bind by the names given in a .bal layout.
		if (v.getTag() instanceof String) {
			String n = ((String) v.getTag()).toLowerCase(BA.cul);
			try {
				((AbsObjectWrapper) ba.activity.getClass().getField("_" + n).get(ba.activity)).setObject(v);
			} catch (ReflectiveOperationException e) {
				// a view with no field in the module only raises its events
			}
			if (v instanceof AdapterView) {
				AdapterView<?> a = (AdapterView<?>) v;
				a.setOnItemClickListener((p, x, i, id) -> ba.raiseEventFromUI(v, n + "_itemclick", i, p.getItemAtPosition(i)));
				a.setOnItemLongClickListener((p, x, i, id) -> {
					ba.raiseEventFromUI(v, n + "_itemlongclick", i, p.getItemAtPosition(i));
					return true;
				});
				return;
			}
			if (ba.subExists(n + "_click")) v.setOnClickListener(x -> ba.raiseEventFromUI(x, n + "_click"));
			if (ba.subExists(n + "_longclick")) v.setOnLongClickListener(x -> {
				ba.raiseEventFromUI(x, n + "_longclick");
				return true;
			});
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) bind(ba, ((ViewGroup) v).getChildAt(i));
	}
}
