package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the boiler gateway (TCP, protocols.md section 2). The gateway only relays commands
 * to a boiler, so this keeps one boiler state per gateway id in memory on loopback: it answers the
 * login line with that boiler's status frame, applies each mode packet to the state and answers
 * every packet with one new frame.
 */
public final class Gateway {

    private static final Map<String, Boiler> BOILERS = new HashMap<String, Boiler>();
    private static ServerSocket server;

    private Gateway() {
    }

    /** Listens on 127.0.0.1:port; a second call in the same class loader does nothing. */
    public static synchronized void start(int port) throws IOException {
        if (server != null) return;
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(new Runnable() {
            public void run() {
                while (true) {
                    try {
                        final Socket s = server.accept();
                        Thread t = new Thread(new Runnable() {
                            public void run() {
                                serve(s);
                            }
                        }, "gateway-connection");
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "gateway-accept");
        accept.setDaemon(true);
        accept.start();
    }

    /** The boiler behind a gateway id (16 hex characters), created with default values. */
    public static synchronized Boiler boiler(String gatewayId) {
        String id = gatewayId.toUpperCase();
        Boiler b = BOILERS.get(id);
        if (b == null) {
            b = new Boiler(id);
            BOILERS.put(id, b);
        }
        return b;
    }

    private static void serve(Socket s) {
        try {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            String[] login = readLine(in).split("\\$");
            if (login.length < 3) return;
            Boiler b = boiler(login[2].trim());
            out.write(b.frame());
            out.flush();
            DataInputStream packets = new DataInputStream(in);
            byte[] p = new byte[19];
            while (true) {
                packets.readFully(p);
                b.apply(p);
                out.write(b.frame());
                out.flush();
            }
        } catch (IOException e) {
            // the app closed the connection
        } finally {
            try {
                s.close();
            } catch (IOException e) {
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) throw new IOException("closed before the login line");
            if (c != '\r') line.write(c);
        }
        return line.toString("UTF-8");
    }

    /**
     * One boiler's state, in the frame's own units (temperatures in half degrees). Tests may set
     * it before the app connects; the connection's thread changes it as packets arrive.
     */
    public static final class Boiler {
        public final String id;
        public volatile int swRev = 1;
        public volatile int boilerModelType = 1;
        public volatile int errorCode;
        /** 1 off, 2 away, 3 inside heating, 4 ondol heating, 5 repeat, 6 24-hour, 8 hot water only. */
        public volatile int mode = 3;
        public volatile int insideTemp = 44;
        public volatile int insideSet = 46;
        public volatile int ondolSet = 120;
        public volatile int hotwaterSet = 90;
        public volatile int heatType = 1;
        /** The option flags byte; 0x20 is the bath option. */
        public volatile int optionUseFg;
        public volatile int repeatHour;
        public volatile int repeatMinute;
        /** The 24-hour reservation as 24 bits, hour 0 the top one. */
        public volatile int hours24;
        /** The mode that power on and away off return to. */
        private int lastMode = 3;

        Boiler(String id) {
            this.id = id;
        }

        /** Applies a mode packet: op1..op6 are its bytes 13..18. */
        synchronized void apply(byte[] p) {
            int op1 = p[13], op6 = p[18] & 0xff;
            if (mode > 2) lastMode = mode;
            switch (op1) {
                case 0x01: mode = 1; break;
                case 0x02: case 0x03: mode = lastMode; break;
                case 0x04: mode = 2; break;
                case 0x05: mode = 3; insideSet = op6; break;
                case 0x06: mode = 4; ondolSet = op6; break;
                case 0x07: mode = 5; repeatHour = p[17] & 0xff; repeatMinute = op6; break;
                case 0x08: mode = 6; hours24 = (p[16] & 0xff) << 16 | (p[17] & 0xff) << 8 | op6; break;
                case 0x0A: mode = 8; break;
                case 0x0C: hotwaterSet = op6; break;
                case 0x0E: heatType = op6; break;
                default: break;
            }
        }

        /** The status frame for the present state (42 bytes, no room entries: controlType 1). */
        public synchronized byte[] frame() {
            byte[] f = new byte[42];
            for (int i = 0; i < 8; i++) f[i] = (byte) Integer.parseInt(id.substring(2 * i, 2 * i + 2), 16);
            f[8] = 1;
            f[9] = 1;
            f[10] = (byte) swRev;
            f[12] = 1;
            f[13] = (byte) boilerModelType;
            f[14] = 1;
            f[16] = (byte) (errorCode >> 8);
            f[17] = (byte) errorCode;
            f[18] = (byte) hotwaterSet;
            f[19] = (byte) heatType;
            f[20] = (byte) optionUseFg;
            f[21] = (byte) mode;
            f[22] = (byte) insideTemp;
            f[23] = (byte) insideSet;
            f[24] = (byte) ondolSet;
            f[25] = (byte) repeatHour;
            f[26] = (byte) repeatMinute;
            f[27] = (byte) (hours24 >> 16);
            f[28] = (byte) (hours24 >> 8);
            f[29] = (byte) hours24;
            return f;
        }
    }
}
