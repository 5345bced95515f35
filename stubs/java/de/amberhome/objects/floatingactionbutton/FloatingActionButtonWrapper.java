// Stand-in for the FloatingActionButton library, on an ImageButton: colours by state, shown or hidden.
package de.amberhome.objects.floatingactionbutton;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import anywheresoftware.b4a.objects.ViewWrapper;

public class FloatingActionButtonWrapper extends ViewWrapper<ImageButton> {
	private int color, colorPressed;
	private boolean showing = true;

	public void setIcon(Drawable icon) {
		getObject().setImageDrawable(icon);
	}

	public void setColor(int color) {
		this.color = color;
		tint();
	}

	public void setColorPressed(int color) {
		colorPressed = color;
		tint();
	}

	/**
	 * Ignored here; the library sets the ripple colour.
	 */
	public void setColorRipple(int color) {
	}

	private void tint() {
		getObject().setBackgroundTintList(new ColorStateList(new int[][] {{android.R.attr.state_pressed}, {}}, new int[] {colorPressed, color}));
	}

	public void setHideOffset(int offset) {
	}

	/**
	 * Does nothing here, so scrolling never hides the button, unlike the library.
	 */
	public void AttachToListView(Object listView) {
	}

	/**
	 * animate is ignored: the button becomes invisible at once.
	 */
	public void Hide(boolean animate) {
		showing = false;
		getObject().setVisibility(View.INVISIBLE);
	}

	public void Show(boolean animate) {
		showing = true;
		getObject().setVisibility(View.VISIBLE);
	}

	public boolean getIsShowing() {
		return showing;
	}
}
