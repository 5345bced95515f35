// Stand-in for the XmlLayoutBuilder library: drawables by resource name.
package anywheresoftware.b4a.object;

import android.graphics.drawable.Drawable;
import anywheresoftware.b4a.BA;

public class XmlLayoutBuilder {
	public Drawable GetDrawable(String name) {
		return BA.applicationContext.getDrawable(BA.applicationContext.getResources().getIdentifier(name, "drawable", BA.packageName));
	}
}
