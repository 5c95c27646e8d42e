// Stand-in for the game's push server (not rebuilt). Run: java stubs/PushServer.java PORT
// It listens on loopback, prints each client's uid (its first line) and sends each line of its
// standard input, "title|text", to every connected client.
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushServer {

    public static void main(String[] args) throws IOException {
        final ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50,
                InetAddress.getLoopbackAddress());
        final List<PrintWriter> clients = new CopyOnWriteArrayList<PrintWriter>();
        Thread acceptor = new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        Socket socket = server.accept();
                        BufferedReader in = new BufferedReader(
                                new InputStreamReader(socket.getInputStream(), "UTF-8"));
                        System.out.println("uid: " + in.readLine());
                        clients.add(new PrintWriter(
                                new OutputStreamWriter(socket.getOutputStream(), "UTF-8"), true));
                    }
                } catch (IOException e) {
                    System.out.println("stopped: " + e.getMessage());
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = stdin.readLine()) != null; ) {
            for (PrintWriter client : clients) {
                client.println(line);
            }
        }
        server.close();
    }
}
