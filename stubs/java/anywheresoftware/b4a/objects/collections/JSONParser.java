// Stand-in for the B4A JSON library, on org.json: objects become Map.MyMap, arrays java.util.List.
package anywheresoftware.b4a.objects.collections;

import anywheresoftware.b4a.AbsObjectWrapper;
import java.util.ArrayList;
import java.util.Iterator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONParser {
	private JSONTokener tokener;

	public void Initialize(String text) {
		tokener = new JSONTokener(text);
	}

	public Object NextValue() throws JSONException {
		return convert(tokener.nextValue());
	}

	static Object convert(Object o) throws JSONException {
		if (o instanceof JSONObject) {
			JSONObject j = (JSONObject) o;
			Map.MyMap m = new Map.MyMap();
			for (Iterator<String> it = j.keys(); it.hasNext();) {
				String k = it.next();
				m.put(k, convert(j.get(k)));
			}
			return m;
		}
		if (o instanceof JSONArray) {
			JSONArray a = (JSONArray) o;
			ArrayList<Object> l = new ArrayList<>();
			for (int i = 0; i < a.length(); i++) l.add(convert(a.get(i)));
			return l;
		}
		return o == JSONObject.NULL ? null : o;
	}

	/** Wraps a list (ToString gives its JSON) or a JSON text (ToList parses it). */
	public static class JSONConverter extends AbsObjectWrapper<Object> {
		public String ToString() {
			return new JSONArray((java.util.Collection<?>) getObject()).toString();
		}

		@SuppressWarnings("unchecked")
		public List ToList() throws JSONException {
			List l = new List();
			l.setObject((java.util.List<Object>) convert(new JSONTokener((String) getObject()).nextValue()));
			return l;
		}
	}
}
