/*
 * Base for a line-based client session over a TCP socket. run connects through setUp, then reads
 * one line at a time and parses it into an IncomingCommand. Each command is dispatched by
 * reflection to a subclass method named process plus the command name. Subclass hooks init and
 * destroy run right after the connection opens and at the start of tearDown. A per-session
 * transaction counter is stamped onto outgoing commands and advanced on each send.
 */
package com.alsara.core.msn;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.Socket;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

import unnamed.DelayLoggerTask;
import unnamed.LogWrapper;
import unnamed.LoggerExecutor;

public abstract class AbstractServer implements Runnable {
    private static final Logger logger = Logger.getLogger(AbstractServer.class);

    private final MsnMessenger messenger;
    private String serverName;
    private ServerInfo serverInfo;
    private int transactionId;
    private Socket socket;
    private boolean active = false;
    private InputStream inputStream;
    private OutputStream outputStream;
    private boolean loggedOut = false;
    /**
     * Maps each command name to its reflective invoker; getCallback fills it lazily.
     */
    private final HashMap callbacks = new HashMap();
    private final ConcurrentHashMap attachments = new ConcurrentHashMap();

    protected abstract void init();

    protected abstract void destroy();

    protected AbstractServer(MsnMessenger messenger) {
        // This constructor leaves serverInfo null, so setServerInfo must be called before run or
        // setUp, because makeConnection dereferences it.
        this(messenger, null);
    }

    protected AbstractServer(MsnMessenger messenger, ServerInfo serverInfo) {
        this(messenger, serverInfo, 1);
    }

    protected AbstractServer(MsnMessenger messenger, ServerInfo serverInfo, int initialTransactionId) {
        this.messenger = messenger;
        this.serverInfo = serverInfo;
        this.transactionId = initialTransactionId;
    }

    public void setUp() throws IOException {
        // active is set before connecting so the read loop in run starts enabled. A failing
        // connect throws out of run into its outer catch, and tearDown still runs.
        this.active = true;
        this.makeConnection();

        this.init();
    }

    public void tearDown() {
        try {
            this.destroy();
            // An IOException from any close skips the closes after it, is logged, and the exiting
            // message is still logged.
            if (this.socket != null && this.socket.isConnected()) {
                this.socket.close();
            }
            if (this.inputStream != null) {
                this.inputStream.close();
            }
            if (this.outputStream != null) {
                this.outputStream.close();
            }
        } catch (IOException e) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), e, 3));
        }

        LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "Session is exiting...", 3));
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServerName() {
        return this.serverName;
    }

    public void setServerInfo(ServerInfo serverInfo) {
        this.serverInfo = serverInfo;
    }

    public ServerInfo getServerInfo() {
        return this.serverInfo;
    }

    public MsnMessenger getMessenger() {
        return this.messenger;
    }

    protected void resetTransactionID() {
        // Resets to 1 regardless of the initial value given to the constructor.
        this.transactionId = 1;
    }

    protected void makeConnection() throws IOException {
        LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "Connecting to server...", 3));

        this.socket = new Socket(this.serverInfo.getHost(), this.serverInfo.getPort());
        this.inputStream = this.socket.getInputStream();
        this.outputStream = this.socket.getOutputStream();
    }

    protected void markTransactionID(MsnCommand cmd) {
        // Stamps the current counter without advancing it; only sendMessage increments.
        cmd.setTransactionId(this.transactionId);
    }

    protected void sendMessage(MsnArgumentCommand cmd) {
        try {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "=> " + new String(cmd.toBytes(), "UTF-8"), 3));

            this.outputStream.write(cmd.toBytes());
        } catch (UnsupportedEncodingException e) {
            // won't happen
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), e, 3));
        } catch (IOException e) {
            // write failed
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), e, 3));
        }
        // The counter advances even when the write failed, so a failed send still consumes an id.
        // For example, starting at 1, two sends leave it at 3.
        this.transactionId++;
    }

    protected String readLine() throws IOException {
        int ch;
        // Bytes are buffered and decoded as UTF-8 only once a line feed arrives, so multi-byte
        // characters stay intact, and carriage returns are dropped wherever they appear. At end of
        // stream the method returns null and discards any partial line, so the bytes "OK" with no
        // line feed yield null.
        ByteArrayOutputStream buff = new ByteArrayOutputStream();

        while ((ch = this.inputStream.read()) != -1) {
            if (ch == '\r') {
                // ignore
            } else if (ch == '\n') {
                String line = new String(buff.toByteArray(), "UTF-8");
                LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "<= " + line, 3));

                return line;
            } else {
                buff.write(ch);
            }
        }

        return null;
    }

    protected String readWithLength(int len) throws IOException {
        byte[] buff = new byte[len];
        int rcv = 0;
        int offset = 0;

        // The method loops because one read may return fewer bytes than asked. It stops at len
        // bytes or end of stream. If the stream ends early, the unfilled tail of the array stays
        // zero but is still decoded.
        while (offset < len && (rcv = this.inputStream.read(buff, offset, len - offset)) != -1) {
            offset += rcv;
        }

        String data = new String(buff, "UTF-8");
        LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), data, 3));
        return data;
    }

    @Override
    public void run() {
        try {
            this.setUp();

            // readLine blocks, so a change to active or loggedOut is noticed only after the next
            // line arrives or the stream ends.
            while (this.isActive() && !this.loggedOut) {
                String line = this.readLine();

                // connection has been closed by remote
                if (line == null) {
                    LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "The connection has been closed by remote", 3));
                    this.setActive(false);

                    return;
                }

                try {
                    IncomingCommand icmd = IncomingCommand.parse(line);

                    // get methodinvoker from callback list
                    MethodInvoker mi = this.getCallback(icmd.getName());
                    // fire method
                    mi.invoke(this, new Object[]{icmd});
                } catch (NoSuchMethodException e) {
                    // A NoSuchMethodException from the lookup or invocation is logged and the loop
                    // moves on to the next line; other per-line exceptions below are handled the
                    // same way.
                    LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), e + ": method not found", 3));
                } catch (Exception e) {
                    StackTraceElement[] st = e.getStackTrace();
                    StringBuffer sb = new StringBuffer();

                    for (int i = 0; i < st.length; i++) {
                        sb.append(st[i].toString() + "\r\n");
                    }

                    LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), e, 3));
                }
            }
        } catch (Exception e) {
            // Failures outside per-line handling, such as a failed connect or a read error, end
            // the loop, and tearDown runs either way.
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), e, 3));
        } finally {
            this.tearDown();
        }
    }

    protected ServerInfo parseHostPort(String url) throws MalformedURLException {
        // Splits on colons and skips empty tokens. "srv:1863" gives host srv and port 1863, and
        // extra tokens after the port are ignored. ":1863" yields no port and throws
        // MalformedURLException. A non-numeric port throws NumberFormatException from parseInt.
        StringTokenizer tok = new StringTokenizer(url, ":");

        String host = null;
        String port = null;

        if (tok.hasMoreTokens()) {
            host = tok.nextToken();
        }

        if (tok.hasMoreTokens()) {
            port = tok.nextToken();
        }

        if (host == null || port == null) {
            throw new MalformedURLException("Bad server:port string");
        } else {
            int iport = Integer.parseInt(port);
            return new ServerInfo(host, iport);
        }
    }

    protected void setActive(boolean flag) {
        this.active = flag;
    }

    protected boolean isActive() {
        return this.active;
    }

    protected void setAttachment(String key, Object value) {
        // ConcurrentHashMap rejects null keys and values, so storing null throws
        // NullPointerException.
        this.attachments.put(key, value);
    }

    protected Object getAttachment(String key) {
        return this.attachments.get(key);
    }

    private MethodInvoker getCallback(String name) {
        MethodInvoker mi = (MethodInvoker) this.callbacks.get(name);

        if (mi == null) {
            StringBuilder buff = new StringBuilder();
            buff.append("process").append(name);

            // The method is looked up on the runtime subclass, so a command named MSG dispatches
            // to processMSG.
            mi = new NamedMethodInvoker(this.getClass(), buff.toString());
            this.callbacks.put(name, mi);
        }

        return mi;
    }

    public boolean isLogout() {
        return loggedOut;
    }

    public void setLogout(boolean loggedOut) {
        this.loggedOut = loggedOut;
    }

}
