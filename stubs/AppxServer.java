/*
 * Stand-in of the APPX server, for trying and testing the client; not the
 * real server.  Run:
 *   java stubs/AppxServer.java PORT USER PASSWORD TABLEFILE [NAME=VALUE...]
 * Listens on loopback only, a thread per client.  A login with another user
 * or password is refused; a good one gets the NAME=VALUE pairs as CONSTANTS,
 * then the TABLE read anew from TABLEFILE, again after each EVENT.  The first
 * line of TABLEFILE is "x y width height action action2"; each further line
 * is a row of the table text (the lines are joined by RS), encoded in
 * ENCODING_NETWORK when that pair is given, else UTF-8.  Each login and event
 * is printed on stdout.
 */
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppxServer {
	static String user, password, tableFile;
	static Map<String, String> constants = new LinkedHashMap<String, String>();

	public static void main(String[] args) throws IOException {
		user = args[1];
		password = args[2];
		tableFile = args[3];
		for (int i = 4; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			constants.put(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
		System.out.println("LISTENING " + server.getLocalPort());
		for (;;) {
			final Socket client = server.accept();
			new Thread(() -> serve(client)).start();
		}
	}

	static void serve(Socket client) {
		try (Socket socket = client) {
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			String kind = in.readUTF(), name = in.readUTF(), secret = in.readUTF();
			if (!kind.equals("LOGIN") || !name.equals(user) || !secret.equals(password)) {
				System.out.println("REFUSED " + name);
				out.writeUTF("REFUSED");
				out.flush();
				return;
			}
			System.out.println("LOGIN " + name);
			out.writeUTF("CONSTANTS");
			out.writeInt(constants.size());
			for (Map.Entry<String, String> c : constants.entrySet()) {
				out.writeUTF(c.getKey());
				out.writeUTF(c.getValue());
			}
			sendTable(out);
			while (in.readUTF().equals("EVENT")) {
				String command = in.readUTF();
				List<String> keys = new ArrayList<String>();
				for (int n = in.readInt(); n > 0; n--) {
					keys.add(in.readUTF());
				}
				System.out.println("EVENT " + command + " " + String.join(",", keys));
				sendTable(out);
			}
		} catch (IOException e) {
			System.out.println("CLOSED " + e);
		}
	}

	static void sendTable(DataOutputStream out) throws IOException {
		List<String> lines = Files.readAllLines(Paths.get(tableFile), StandardCharsets.UTF_8);
		String[] place = lines.get(0).trim().split(" +");
		String text = String.join("\u001e", lines.subList(1, lines.size()));
		byte[] data = text.getBytes(constants.getOrDefault("ENCODING_NETWORK", "UTF-8"));
		out.writeUTF("TABLE");
		for (int i = 0; i < 4; i++) {
			out.writeInt(Integer.parseInt(place[i]));
		}
		out.writeUTF(place[4]);
		out.writeUTF(place[5]);
		out.writeInt(data.length);
		out.write(data);
		out.flush();
	}
}
