/*
 * Plain JUnit checks, with no Android runtime, of the gateway command packet, the manager's
 * gateway id and a power-off sent over a real socket to a listener on a free loopback port.
 */
package com.kd.SmartTokEng.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/** The gateway command packet (Command) and the manager that sends commands (CommandManager). */
public class CommandTest {

    @Test
    public void packetHoldsHeaderGatewayIdAndEachCommandInTurn() {
        Command command = new Command().initWithGatewayID("GW000001");
        command.addCommand(new byte[] {0x02, 0, 0, 0, 0, 0});
        command.addCommand(new byte[] {0x0C, 0, 0, 0, 0, 0x50});
        // 4 header bytes, 8 id characters, one byte, then the two 6-byte commands in the order
        // they were added: 4 + 8 + 1 + 12 = 25.
        byte[] packet = new byte[25];
        command.makePacket(packet);

        assertArrayEquals(new byte[] {0x00, (byte) 0x83, 0x1B, 0x00, 'G', 'W', '0', '0', '0', '0', '0', '1', 0x02,
                0x02, 0, 0, 0, 0, 0, 0x0C, 0, 0, 0, 0, 0x50}, packet);
    }

    @Test
    public void managerTakesAGatewayIdBeforeAndAfterItsCommandIsSet() {
        CommandManager manager = new CommandManager().initWithGatewayID("GW000001", null);
        assertArrayEquals("GW000001".getBytes(), manager.cmd.gatewayID);
        // With cmd cleared, setGatewayID has to build a new Command instead of updating the old
        // one.
        manager.cmd = null;
        manager.setGatewayID("GW000002");
        assertArrayEquals("GW000002".getBytes(), manager.cmd.gatewayID);
    }

    @Test
    public void powerOffWritesItsLineAndClosesTheSocket() throws Exception {
        // Port 0 lets the system choose a free port, so the test never clashes with a running
        // gateway.
        try (ServerSocket gateway = new ServerSocket(0)) {
            CommandManager manager = new CommandManager();
            manager.ip = "127.0.0.1";
            manager.port = gateway.getLocalPort();
            manager.submitPowerOFF(1, "");
            try (Socket in = gateway.accept()) {
                // A missing line fails the test after five seconds instead of hanging.
                in.setSoTimeout(5000);
                BufferedReader reader = new BufferedReader(new InputStreamReader(in.getInputStream()));
                assertEquals("52831500001ec00cb8eb103801010100000000", reader.readLine());
                // End of stream right after the line shows that the manager closed the socket.
                assertEquals(-1, reader.read());
            }
        }
    }
}
