import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

// Stand-in for the web server that the applet streams, uploads and downloads
// from. `java AudioServer PORT DIR` listens on 127.0.0.1:PORT. GET /name sends
// DIR/name (404 when there is none); POST /name appends the request's body to
// DIR/name and answers one status line. It reads headers leniently: the
// upload sends one whose name is empty.
public class AudioServer extends Thread
{
	private final Socket socket;
	private final File dir;

	AudioServer(Socket socket, File dir) {
		this.socket = socket;
		this.dir = dir;
	}

	public static void main(String[] args) throws IOException {
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"));
		File dir = new File(args[1]);
		System.out.println("AudioServer: http://127.0.0.1:" + server.getLocalPort() + "/ serves " + dir);
		for (;;)
			new AudioServer(server.accept(), dir).start();
	}

	public void run() {
		try {
			InputStream in = new BufferedInputStream(socket.getInputStream());
			String[] request = readLine(in).split(" ");
			int length = 0;
			for (String header; (header = readLine(in)).length() > 0;)
				if (header.toLowerCase().startsWith("content-length:"))
					length = Integer.parseInt(header.substring(15).trim());

			File file = new File(dir, request[1].substring(1));
			OutputStream out = socket.getOutputStream();
			if (request[0].equals("POST")) {
				byte[] body = new byte[length];
				new DataInputStream(in).readFully(body);
				FileOutputStream fos = new FileOutputStream(file, true);
				fos.write(body);
				fos.close();
				answer(out, "200 OK", ("OK " + length + " bytes\n").getBytes());
			}
			else if (file.isFile()) {
				byte[] content = new byte[(int) file.length()];
				DataInputStream fis = new DataInputStream(new FileInputStream(file));
				fis.readFully(content);
				fis.close();
				answer(out, "200 OK", content);
			}
			else
				answer(out, "404 Not Found", "not found\n".getBytes());
			System.out.println("AudioServer: " + request[0] + " " + request[1] + " " + length);
			socket.close();
		}
		catch (IOException e) {
			System.out.println("AudioServer: " + e);
		}
	}

	private static void answer(OutputStream out, String status, byte[] body) throws IOException {
		out.write(("HTTP/1.0 " + status + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes());
		out.write(body);
		out.flush();
	}

	// one line of the request, without its end
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != -1 && c != '\n';)
			if (c != '\r')
				line.write(c);
		return line.toString("ISO-8859-1");
	}
}
