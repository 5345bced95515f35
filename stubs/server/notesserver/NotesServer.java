// Stand-in for the notes server: its PHP endpoints on 127.0.0.1 (a free port), data in memory.
package notesserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotesServer {
	/** user id -> {password, name} */
	public final Map<String, String[]> users = new HashMap<>();
	/** note id -> note, with its owner under "user" */
	public final Map<Integer, JSONObject> notes = new TreeMap<>();
	/** deleted note id -> owner */
	public final Map<Integer, String> deleted = new TreeMap<>();
	private int nextId = 1;
	private HttpServer http;

	/** Starts the server; returns the base URL that main._serverurl takes. */
	public String start() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", x -> {
			try {
				handle(x);
			} catch (JSONException e) {
				answer(x, 400, e.getMessage());
			}
		});
		http.start();
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	public synchronized void deleteNote(String user, int id) {
		JSONObject n = notes.get(id);
		if (n != null && n.optString("user").equals(user)) {
			notes.remove(id);
			deleted.put(id, user);
		}
	}

	private synchronized void handle(HttpExchange x) throws IOException, JSONException {
		Map<String, String> q = new HashMap<>();
		String raw = x.getRequestURI().getRawQuery();
		if (raw != null) for (String kv : raw.split("&")) {
			String[] p = kv.split("=", 2);
			q.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
		}
		String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		JSONArray posted = body.isEmpty() ? new JSONArray() : new JSONArray(body);
		for (String k : new String[] {"user_id", "user_password"})
			if (posted.length() > 0) q.put(k, posted.getJSONObject(0).optString(k));
		String user = q.get("user_id"), page = x.getRequestURI().getPath().substring(1);
		String[] account = users.get(user);
		JSONArray list = new JSONArray();
		if (page.equals("user-register.php")) {
			if (account != null) {
				answer(x, 409, "User id already taken");
				return;
			}
			users.put(user, new String[] {q.get("user_password"), q.get("user_name")});
		} else if (account == null || !account[0].equals(q.get("user_password"))) {
			answer(x, 401, "Invalid user id or password");
			return;
		} else if (page.equals("user-login.php")) {
			answer(x, 200, new JSONObject().put("user_name", account[1]).toString());
			return;
		} else if (page.equals("user-password.php")) {
			account[0] = q.get("new_password");
		} else if (page.equals("note-download.php")) {
			for (JSONObject n : notes.values()) {
				JSONObject copy = new JSONObject(n.toString());
				if (user.equals(copy.remove("user"))) list.put(copy);
			}
			answer(x, 200, list.toString());
			return;
		} else if (page.equals("temp-download.php")) {
			for (Map.Entry<Integer, String> d : deleted.entrySet())
				if (d.getValue().equals(user)) list.put(new JSONObject().put("id", d.getKey()));
			answer(x, 200, list.toString());
			return;
		} else if (page.equals("note-upload.php")) {
			for (int i = 1; i < posted.length(); i++) {
				JSONObject n = posted.getJSONObject(i);
				int id = n.getInt("id");
				if (id == 0) id = nextId++;
				else if (!notes.containsKey(id) || !notes.get(id).getString("user").equals(user)) continue;
				JSONObject note = new JSONObject().put("id", id).put("user", user);
				for (String k : new String[] {"saved_on", "modified_on", "note_subject", "note_text", "note_version"}) note.put(k, n.opt(k));
				notes.put(id, note);
			}
			if (posted.length() < 2) {
				answer(x, 200, JSONObject.quote("None"));
				return;
			}
		} else if (page.equals("temp-upload.php")) {
			for (int i = 1; i < posted.length(); i++) deleteNote(user, posted.getJSONObject(i).getInt("id"));
		} else {
			answer(x, 404, "Not found");
			return;
		}
		answer(x, 200, JSONObject.quote("Success"));
	}

	private static void answer(HttpExchange x, int code, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		x.sendResponseHeaders(code, b.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(b);
		}
	}
}
