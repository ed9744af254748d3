/*
 * Stands in for the messenger's PHP server: the endpoints under /php/*.php that the app posts to
 * and the uploaded files it fetches from /images/NAME. It keeps users by phone number, numbered
 * messages with their read status, groups with their members' roles and uploaded files, all in
 * memory (a restart starts empty); every reply is computed from that. Where the real server
 * would push through GCM it prints the push instead, as
 * "PUSH to <phone> regid=<id> {extras as GCMIntentService.onMessage reads them}", beside one line
 * per request.
 *
 * Run: java stubs/server/ChatServer.java [port [address]]   (HTTPS on 127.0.0.1:443 by default; a
 * self-signed key for the app's host names is made with keytool on first start, in the temp
 * directory as chatserver-tls.p12).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ChatServer {
	static final String[] PROFILE = {"phonenumber", "contactname", "email", "profilephoto", "regid"};
	static final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
	static final List<Map<String, Object>> messages = new ArrayList<>();
	static final Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
	static final Map<String, byte[]> files = new LinkedHashMap<>();
	static int lastNumber = 0;
	/** The range of a broadcast in km, sent as the push's "dis". */
	static final String BROADCAST_KM = "50";

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
		char[] pass = "changeit".toCharArray();
		// The key names the app's host names (stubs/hosts), so the phone's own certificate and host name
		// checks pass once it trusts this key (the tests' JVM: javax.net.ssl.trustStore in pom.xml).
		Path key = Path.of(System.getProperty("java.io.tmpdir"), "chatserver-tls.p12");
		if (!Files.exists(key))
			new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
					"-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost",
					"-ext", "SAN=dns:server.chatapp.example,dns:chat-server.example,dns:server.example,"
							+ "dns:server.messenger.example,dns:api.example,dns:messaging.example,dns:localhost",
					"-storetype", "PKCS12", "-keystore", key.toString(), "-storepass", "changeit", "-keypass", "changeit")
					.inheritIO().start().waitFor();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(key.toFile())) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress(args.length > 1 ? args[1] : "127.0.0.1", port), 50);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", ChatServer::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("chat server listening on https://" + server.getAddress().getHostString() + ":" + port);
	}

	static void handle(HttpExchange ex) {
		try (ex) {
			String path = ex.getRequestURI().getPath(), host = ex.getRequestHeaders().getFirst("Host");
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.startsWith("/images/")) {
				String name = path.substring(8);
				byte[] data;
				synchronized (ChatServer.class) {
					data = files.get(name);
				}
				System.out.println(ex.getRequestMethod() + " " + host + path + " -> " + (data == null ? "404" : data.length + " bytes"));
				ex.sendResponseHeaders(data == null ? 404 : 200, data == null ? -1 : data.length);
				if (data != null)
					ex.getResponseBody().write(data);
				return;
			}
			Map<String, String> p = new LinkedHashMap<>();
			String type = ex.getRequestHeaders().getFirst("Content-Type"), name = path.replaceFirst("^/php/(.*)\\.php$", "$1");
			String file, reply;
			synchronized (ChatServer.class) {
				file = type != null && type.startsWith("multipart/") ? multipart(type, body, p)
						: form(new String(body, StandardCharsets.UTF_8), p);
				try {
					reply = answer(name, p, file);
				} catch (RuntimeException e) {
					// Fields missing: the phone's Conn asks again, a second apart, until a reply is not empty
					e.printStackTrace();
					reply = "false";
				}
			}
			System.out.println("POST " + host + path + " " + p + (file == null ? "" : " file=" + file) + " -> "
					+ (reply.length() > 300 ? reply.substring(0, 300) + "..." : reply));
			byte[] out = reply.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The reply of endpoint name to fields p (file: the name of an uploaded file, else null). */
	static String answer(String name, Map<String, String> p, String file) {
		String phone = p.getOrDefault("phone", "");
		switch (name) {
		case "uploadfile":
		case "uploadfilesd":
			return file == null ? "false" : file;
		case "saveregid": {
			Map<String, Object> u = user(phone);
			u.put("regid", p.get("regid"));
			return json(u);
		}
		case "checkprofile":
			return users.containsKey(phone) ? json(users.get(phone)) : "false";
		case "updatephoto": {
			Map<String, Object> u = user(phone);
			u.put("profilephoto", p.get("filename"));
			return json(u);
		}
		case "savepropicture": {
			Map<String, Object> u = user(p.get("sender"));
			u.put("profilephoto", p.get("message"));
			return json(u);
		}
		case "sendmessage":
		case "sendphoto": {
			Map<String, Object> m = message(p);
			messages.add(m);
			push(p.get("receiver"), extras(m, "date", "time"));
			return json(m);
		}
		case "status": {
			// The receiver has read everything the sender sent them
			int last = 0;
			for (Map<String, Object> m : messages)
				if (m.get("sender").equals(p.get("sender")) && m.get("receiver").equals(p.get("receiver"))) {
					m.put("messagestatus", "read");
					last = Math.max(last, Integer.parseInt((String) m.get("messagenumber")));
				}
			return json(map("sender", p.get("sender"), "receiver", p.get("receiver"), "messagenumber", "" + last));
		}
		case "sendstatus": {
			// The sender has read the receiver's messages up to date/time: tell the receiver's phone
			String last = "0";
			for (Map<String, Object> m : messages)
				if (m.get("sender").equals(p.get("receiver")) && m.get("receiver").equals(p.get("sender"))
						&& m.get("messagedate").equals(p.get("date")) && m.get("messagetime").equals(p.get("time")))
					last = (String) m.get("messagenumber");
			for (Map<String, Object> m : messages)
				if (m.get("sender").equals(p.get("receiver")) && m.get("receiver").equals(p.get("sender"))
						&& Integer.parseInt((String) m.get("messagenumber")) <= Integer.parseInt(last))
					m.put("messagestatus", "read");
			push(p.get("receiver"), map("messagetype", "read_update", "sender", p.get("sender"),
					"receiver", p.get("receiver"), "messagedate", p.get("date"), "messagetime", p.get("time")));
			return json(map("sender", p.get("sender"), "receiver", p.get("receiver"), "messagenumber", last));
		}
		case "getgroups":
			return json(groupsOf(phone));
		case "savegroup": {
			Map<String, Object> g = groups.computeIfAbsent(p.get("groupid"), id -> map("groupid", id,
					"groupname", p.get("groupname"), "members", new LinkedHashMap<String, String>()));
			members(g).put(phone, p.getOrDefault("role", "member"));
			return json(groupsOf(phone));
		}
		case "acceptgroup": {
			Map<String, Object> g = groups.get(p.get("groupid"));
			if (g != null)
				members(g).putIfAbsent(phone, "member");
			return json(groupsOf(phone));
		}
		case "leavegroup": {
			Map<String, Object> g = groups.get(p.get("groupid"));
			if (g != null && members(g).remove(phone) != null && members(g).isEmpty())
				groups.remove(p.get("groupid"));
			return json(groupsOf(phone));
		}
		case "checkifgroupexist": {
			List<Object> found = new ArrayList<>();
			for (Map<String, Object> g : groups.values())
				if (((String) g.get("groupname")).equalsIgnoreCase(p.get("groupname")))
					found.add(map("groupid", g.get("groupid"), "groupname", g.get("groupname")));
			return found.isEmpty() ? "false" : json(found);
		}
		case "getgroupmembers": {
			List<Object> found = new ArrayList<>();
			for (Map<String, Object> g : groups.values())
				if (((String) g.get("groupname")).equalsIgnoreCase(p.get("groupname")) && "moderator".equals(members(g).get(phone)))
					for (Map.Entry<String, String> m : members(g).entrySet())
						found.add(map("phonenumber", m.getKey(), "groupid", g.get("groupid"), "role", m.getValue()));
			return json(found);
		}
		case "invitetogroup": {
			Map<String, Object> g = groups.get(p.get("groupid"));
			if (g == null)
				return "false";
			push(phone, map("messagetype", "groupinvite", "sender", g.get("groupname"), "status", p.get("sender"),
					"groupid", g.get("groupid"), "receiver", phone));
			return "ok";
		}
		case "saveprofile": {
			Map<String, Object> u = user(phone);
			u.put("contactname", p.get("contactname"));
			u.put("email", p.get("email"));
			return json(u);
		}
		case "broadcast": {
			// Sent to every registered phone of that country code, each phone checks the range itself
			Map<String, Object> b = map("number", "" + ++lastNumber, "sender", p.get("sender"), "sendername",
					p.get("sendername"), "photo", p.get("photo"), "messagevalue", p.get("messagevalue"),
					"lat", p.get("lat"), "lon", p.get("lon"), "dis", BROADCAST_KM);
			String code = p.get("countrycode").replace("+", "");
			int sent = 0;
			for (Map<String, Object> u : users.values())
				if (u.get("regid") != null && !u.get("phonenumber").equals(p.get("sender"))
						&& ((String) u.get("phonenumber")).replace("+", "").startsWith(code)) {
					Map<String, Object> e = map("messagetype", "broadcast");
					e.putAll(b);
					e.remove("number");
					push(u.get("phonenumber"), e);
					sent++;
				}
			return json(map("number", b.get("number"), "sentto", "" + sent));
		}
		case "broadcastreply": {
			Map<String, Object> r = map("number", "" + ++lastNumber, "sender", p.get("sender"), "sendername",
					p.get("sendername"), "receiver", p.get("receiver"), "messagevalue", p.get("messagevalue"),
					"date", p.get("date"), "time", p.get("time"), "regid", p.get("regid"));
			// The phone shows the replier's name where a message has its receiver
			push(p.get("receiver"), map("messagetype", "broadcast_reply", "sender", p.get("sender"), "receiver",
					p.get("sendername"), "date", p.get("date"), "time", p.get("time"),
					"messagevalue", p.get("messagevalue"), "regid", p.get("regid")));
			return json(r);
		}
		case "GCM": {
			// A group message: pushed to every member (the sender's phone skips its own)
			Map<String, Object> g = groups.get(p.get("receiver"));
			if (g == null)
				return "false";
			Map<String, Object> m = message(p);
			m.put("groupname", g.get("groupname"));
			m.put("sendername", p.get("sendername"));
			for (String member : members(g).keySet())
				push(member, extras(m, "messagedate", "messagetime"));
			return json(m);
		}
		default:
			System.out.println("UNKNOWN endpoint " + name);
			return "false";
		}
	}

	static Map<String, Object> user(String phone) {
		return users.computeIfAbsent(phone, ph -> {
			Map<String, Object> u = new LinkedHashMap<>();
			for (String k : PROFILE)
				u.put(k, null);
			u.put("phonenumber", ph);
			return u;
		});
	}

	@SuppressWarnings("unchecked")
	static Map<String, String> members(Map<String, Object> g) {
		return (Map<String, String>) g.get("members");
	}

	/** The groups that phone belongs to, one entry each: groupid, groupname, role, phonenumber. */
	static List<Object> groupsOf(String phone) {
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> g : groups.values())
			if (members(g).containsKey(phone))
				list.add(map("groupid", g.get("groupid"), "groupname", g.get("groupname"), "role", members(g).get(phone),
						"phonenumber", phone));
		return list;
	}

	/** The posted message under the next message number, unread. */
	static Map<String, Object> message(Map<String, String> p) {
		return map("messagenumber", "" + ++lastNumber, "sender", p.get("sender"), "receiver", p.get("receiver"),
				"messagetype", p.get("messagetype"), "messagedate", p.get("messagedate"), "messagetime",
				p.get("messagetime"), "messagevalue", p.get("messagevalue"), "messagestatus", "unread");
	}

	/** The push extras of message m, with its date and time under the names the phone reads. */
	static Map<String, Object> extras(Map<String, Object> m, String date, String time) {
		Map<String, Object> e = new LinkedHashMap<>(m);
		e.remove("messagedate");
		e.remove("messagetime");
		e.put(date, m.get("messagedate"));
		e.put(time, m.get("messagetime"));
		Object regid = users.containsKey(m.get("sender")) ? users.get(m.get("sender")).get("regid") : null;
		e.put("regid", regid);
		return e;
	}

	static void push(Object phone, Map<String, Object> extras) {
		Map<String, Object> u = users.get(phone);
		Object regid = u == null ? null : u.get("regid");
		System.out.println("PUSH to " + phone + " regid=" + (regid == null ? "none (not sent)" : regid) + " " + json(extras));
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static String json(Object o) {
		if (o == null)
			return "null";
		if (o instanceof Map) {
			StringBuilder b = new StringBuilder("{");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
				b.append(b.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
			return b.append('}').toString();
		}
		if (o instanceof List) {
			StringBuilder b = new StringBuilder("[");
			for (Object e : (List<?>) o)
				b.append(b.length() > 1 ? "," : "").append(json(e));
			return b.append(']').toString();
		}
		StringBuilder b = new StringBuilder("\"");
		for (char c : o.toString().toCharArray())
			b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : "" + c);
		return b.append('"').toString();
	}

	static String form(String body, Map<String, String> p) {
		for (String pair : body.split("&"))
			if (!pair.isEmpty()) {
				int eq = pair.indexOf('=');
				p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return null;
	}

	/** Puts the text parts into p and keeps the part with a filename under /images/; gives its name. */
	static String multipart(String type, byte[] body, Map<String, String> p) {
		String boundary = "--" + type.replaceFirst(".*boundary=\"?([^\";]+).*", "$1"), file = null;
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
			int cut = part.indexOf("\r\n\r\n");
			if (cut < 0)
				continue;
			String head = part.substring(0, cut), content = part.substring(cut + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			String field = head.replaceFirst("(?s).*name=\"([^\"]*)\".*", "$1");
			if (head.contains("filename=\"")) {
				file = head.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1");
				files.put(file, content.getBytes(StandardCharsets.ISO_8859_1));
			} else
				p.put(field, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
		return file;
	}
}
