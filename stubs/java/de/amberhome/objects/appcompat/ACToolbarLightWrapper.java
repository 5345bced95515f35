// Stand-in for the AppCompat library's toolbar wrapper, on android.widget.Toolbar.
package de.amberhome.objects.appcompat;

import android.widget.Toolbar;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.ViewWrapper;

public class ACToolbarLightWrapper extends ViewWrapper<Toolbar> {
	/**
	 * Calls the platform Activity.setActionBar, while the library calls setSupportActionBar on an
	 * AppCompatActivity.
	 */
	public void SetAsActionBar(BA ba) {
		ba.activity.setActionBar(getObject());
	}

	public void setTitle(CharSequence title) {
		getObject().setTitle(title);
	}
}
