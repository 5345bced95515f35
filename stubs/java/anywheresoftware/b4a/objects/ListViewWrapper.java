// Stand-in for the B4A runtime's ListView with two-line items.
package anywheresoftware.b4a.objects;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;

public class ListViewWrapper extends ViewWrapper<ListView> {
	private final ArrayList<Object[]> items = new ArrayList<>();
	private final TwoLinesLayout twoLines = new TwoLinesLayout();
	private final BaseAdapter adapter = new BaseAdapter() {
		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position)[2];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
			TextView first = view.findViewById(android.R.id.text1);
			first.setText((CharSequence) items.get(position)[0]);
			first.setTextColor(twoLines.Label.color);
			((TextView) view.findViewById(android.R.id.text2)).setText((CharSequence) items.get(position)[1]);
			return view;
		}
	};

	public static class TwoLinesLayout {
		public final Label Label = new Label();
	}

	/**
	 * Only a text color is kept, and only the first line uses it; in B4A this Label is a full
	 * label whose size, typeface and color all style the item text.
	 */
	public static class Label {
		int color = 0xff000000;

		public void setTextColor(int color) {
			this.color = color;
		}
	}

	@Override
	public void setObject(ListView object) {
		super.setObject(object);
		object.setAdapter(adapter);
	}

	public TwoLinesLayout getTwoLinesLayout() {
		return twoLines;
	}

	public void AddTwoLines2(CharSequence first, CharSequence second, Object value) {
		items.add(new Object[] {first, second, value});
		adapter.notifyDataSetChanged();
	}

	public void Clear() {
		items.clear();
		adapter.notifyDataSetChanged();
	}
}
