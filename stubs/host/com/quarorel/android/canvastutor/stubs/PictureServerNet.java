// Stand-in for the game's picture server and the quest-image CDN (hosts pictures.example,
// app.example, canvas-tutor.example and cdn.example), which can't be reached here. Installed as
// Gdx.net by the start and the tests once GameActivity has started; it answers by path whatever
// the host, on the calling thread, and keeps what it stores in memory.
package com.quarorel.android.canvastutor.stubs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.net.ServerSocket;
import com.badlogic.gdx.net.ServerSocketHints;
import com.badlogic.gdx.net.Socket;
import com.badlogic.gdx.net.SocketHints;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PictureServerNet implements Net {

	/** The folder of placeholder quest and tutorial images the CDN serves. */
	public static final File QUESTS = new File("stubs/quests");
	private static final String IMAGE_HOST = "https://pictures.example/uploads/";

	/** A stored picture: what the server answers about it, and its bytes. */
	public static class Item {
		public int id;
		public int quest_id;
		public String image_file_name;
		public String image_url;
		transient byte[] bytes;

		String toJson() {
			return "{\"id\":" + id + ",\"quest_id\":" + quest_id + ",\"image_file_name\":\"" + image_file_name
					+ "\",\"image_url\":\"" + image_url + "\"}";
		}
	}

	/** Pictures by user id, then by file name. */
	public final Map<String, Map<String, Item>> users = new HashMap<>();
	/** Every request seen, as "METHOD path". */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private int nextId = 1;

	/** Makes a fresh server the game's Gdx.net. */
	public static PictureServerNet install() {
		PictureServerNet net = new PictureServerNet();
		Gdx.net = net;
		return net;
	}

	public synchronized void store(String uid, int questId, String fileName, byte[] bytes) {
		Item item = new Item();
		item.id = nextId++;
		item.quest_id = questId;
		item.image_file_name = fileName;
		item.image_url = IMAGE_HOST + uid + "/" + fileName;
		item.bytes = bytes;
		users.computeIfAbsent(uid, k -> new LinkedHashMap<>()).put(fileName, item);
	}

	public synchronized Item item(String uid, String fileName) {
		Map<String, Item> items = users.get(uid);
		return items == null ? null : items.get(fileName);
	}

	@Override
	public void sendHttpRequest(HttpRequest request, HttpResponseListener listener) {
		String path = URI.create(request.getUrl()).getPath();
		requests.add(request.getMethod() + " " + path);
		Response response;
		try {
			response = answer(request.getMethod(), path, request.getContent());
		} catch (Exception e) {
			// libGDX's Net reports a thrown exception through the listener's failed method; this
			// stub turns it into a 500 response and never calls failed.
			response = new Response(500, e.toString().getBytes(StandardCharsets.UTF_8));
		}
		if (listener != null) listener.handleHttpResponse(response);
	}

	private synchronized Response answer(String method, String path, String content) throws Exception {
		String[] parts = path.split("/");
		if (method.equals(HttpMethods.POST) && path.endsWith("/services/pictures/")) {
			Map<String, String> form = parseForm(content);
			String uid = form.get("user[uid]");
			String fileName = form.get("picture[image_file_name]");
			String image = form.get("picture[image]");
			String prefix = "data:image/jpg;base64,";
			if (uid == null || fileName == null || image == null || !image.startsWith(prefix)) {
				return new Response(422, null);
			}
			if (item(uid, fileName) != null) return new Response(400, null);
			store(uid, Integer.parseInt(form.get("picture[quest_id]")), fileName,
					Base64.getDecoder().decode(image.substring(prefix.length())));
			return new Response(201, item(uid, fileName).toJson().getBytes(StandardCharsets.UTF_8));
		}
		if (method.equals(HttpMethods.GET) && path.contains("/services/pictures/own/")) {
			Map<String, Item> items = users.get(parts[parts.length - 1]);
			StringBuilder json = new StringBuilder("[");
			if (items != null) {
				for (Item item : items.values()) {
					if (json.length() > 1) json.append(',');
					json.append(item.toJson());
				}
			}
			return new Response(200, json.append(']').toString().getBytes(StandardCharsets.UTF_8));
		}
		if (method.equals(HttpMethods.DELETE) && path.contains("/services/pictures/") && parts.length >= 2) {
			Map<String, Item> items = users.get(parts[parts.length - 2]);
			String fileName = "IMG-" + parts[parts.length - 1] + ".jpg";
			if (items == null || items.remove(fileName) == null) return new Response(404, null);
			return new Response(200, null);
		}
		if (method.equals(HttpMethods.GET) && path.startsWith("/uploads/") && parts.length >= 4) {
			Item item = item(parts[parts.length - 2], parts[parts.length - 1]);
			return item == null ? new Response(404, null) : new Response(200, item.bytes);
		}
		if (method.equals(HttpMethods.GET) && path.startsWith("/quests/")) {
			File file = new File(QUESTS, path.substring("/quests/".length()));
			if (file.isFile() && file.getParentFile().equals(QUESTS)) {
				return new Response(200, Files.readAllBytes(file.toPath()));
			}
		}
		return new Response(404, null);
	}

	private static Map<String, String> parseForm(String content) throws Exception {
		Map<String, String> form = new HashMap<>();
		if (content == null) return form;
		for (String pair : content.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0) continue;
			form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return form;
	}

	static class Response implements HttpResponse {
		private final int status;
		private final byte[] body;

		Response(int status, byte[] body) {
			this.status = status;
			this.body = body == null ? new byte[0] : body;
		}

		@Override public byte[] getResult() { return body; }
		@Override public String getResultAsString() { return new String(body, StandardCharsets.UTF_8); }
		@Override public InputStream getResultAsStream() { return new ByteArrayInputStream(body); }
		@Override public HttpStatus getStatus() { return new HttpStatus(status); }
		/**
		 * These are always null and empty here, while libGDX exposes the headers the server sent.
		 */
		@Override public String getHeader(String name) { return null; }
		@Override public Map<String, List<String>> getHeaders() { return new HashMap<>(); }
	}

	/**
	 * This does nothing, unlike libGDX, which cancels a pending request and tells its listener.
	 * Here no request is ever pending, because every answer is given before sendHttpRequest
	 * returns.
	 */
	@Override public void cancelHttpRequest(HttpRequest httpRequest) { }
	/**
	 * libGDX's Net opens real TCP sockets here; this stub supports none.
	 */
	@Override public ServerSocket newServerSocket(Protocol protocol, String hostname, int port, ServerSocketHints hints) { throw new UnsupportedOperationException(); }
	@Override public ServerSocket newServerSocket(Protocol protocol, int port, ServerSocketHints hints) { throw new UnsupportedOperationException(); }
	@Override public Socket newClientSocket(Protocol protocol, String host, int port, SocketHints hints) { throw new UnsupportedOperationException(); }
	/**
	 * This is always false, whereas libGDX opens the URI in a browser and reports whether it
	 * could.
	 */
	@Override public boolean openURI(String uri) { return false; }
}
