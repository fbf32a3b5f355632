/*
 * TCP listener for device announcements during setup: it accepts clients, reads one message of up
 * to 100 bytes, echoes the trimmed text back and parses it as a new-device address. The first
 * parsed address is passed to DeviceProvisioner.onDeviceFound and ends listening. stop() may be
 * called from another thread; closing the sockets makes a blocked accept or read throw, and
 * listen() then returns.
 */
package socket;

import android.text.TextUtils;

import com.syveria.smartmirror.entity.LEDwifiAddress;
import com.syveria.smartmirror.udp.RequestDataType;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;

import protocol.AddressParser;
import provision.DeviceProvisioner;

public class ConfigServer {
    private Socket client;
    private InputStream input;
    private PrintWriter output;
    private ServerSocket serverSocket;
    private boolean stopped;

    public ConfigServer(int port) throws IOException {
        this.serverSocket = new ServerSocket(port);
        this.serverSocket.setReuseAddress(true);
        this.stopped = false;
    }

    /**
     * stopped is set first so the accept loop exits; the closes run in order, and the first one
     * that throws skips the rest.
     */
    public void stop() {
        this.stopped = true;
        try {
            if (this.output != null) {
                this.output.close();
                this.output = null;
            }

            if (this.input != null) {
                this.input.close();
                this.input = null;
            }

            if (this.client != null) {
                this.client.close();
                this.client = null;
            }

            if (this.serverSocket != null) {
                this.serverSocket.close();
                this.serverSocket = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void listen() {
        LEDwifiAddress address = null;

        try {

            // Clients are accepted one after another until an address is parsed or the server is
            // stopped.
            while (!this.stopped && this.serverSocket != null && !this.serverSocket.isClosed()) {
                this.client = this.serverSocket.accept();

                while (this.client != null && !this.client.isClosed() && this.client.isConnected() && Thread.currentThread().isAlive()) {
                    this.input = this.client.getInputStream();
                    byte[] buffer = new byte[100];
                    // The number of bytes read is not kept; unused slots stay zero and are removed
                    // by trim, which strips characters up to U+0020, including NUL.
                    this.input.read(buffer);
                    // ISO-8859-1 maps each byte to one char, so the text is exactly 100 chars long
                    // before trimming.
                    String data = new String(buffer, Charset.forName("iso-8859-1"));
                    if (!TextUtils.isEmpty(data)) {
                        data = data.trim();
                        if (!TextUtils.isEmpty(data)) {
                            this.output = new PrintWriter(this.client.getOutputStream());
                            // The echo goes out before parsing, so the client receives it even
                            // when the text cannot be parsed.
                            this.output.println(data);
                            this.output.flush();
                            address = AddressParser.parse(RequestDataType.TYPE_NEW_DEVICE, data);
                        }

                        // Closing a socket's stream also closes the socket itself, so this client
                        // is finished after this point.
                        if (this.output != null) {
                            this.output.close();
                            this.output = null;
                        }

                        if (this.input != null) {
                            this.input.close();
                            this.input = null;
                        }

                        // An empty or unparsable message ends this client, and the outer loop goes
                        // back to accept.
                        if (address == null) {
                            break;
                        }

                        DeviceProvisioner.getInstance().onDeviceFound(address);
                        break;
                    }
                }

                if (address != null) {
                    break;
                }
            }

            // Reached after a device is found or the loop ends; the sockets are closed without
            // setting stopped.
            if (this.client != null) {
                this.client.close();
                this.client = null;
            }

            if (this.serverSocket != null) {
                this.serverSocket.close();
                this.serverSocket = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.stop();
        }
    }


}
