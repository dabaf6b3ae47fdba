/*
 * Starts the chat server from start2 in one fixed sequence. It runs bootstrap and config loading
 * through ServerBootstrap2, builds a MessageRouter and registers command handlers, some chosen by
 * the configured user level. It can start an embedded Derby server, then opens the database pool
 * with retries and updates the schema. After that it starts the primary TCP listener, the optional
 * secondary TCP and HTTP listeners, the flash media subprocess and the background tasks. Every
 * listener is wired to the same router, so the registrations made here decide what each transport
 * handles. Database, Derby or primary TCP failures end the process with status 1, while secondary
 * TCP and HTTP failures are only printed.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import com.alsara.jchat.ServerBootstrap2;
import org.apache.log4j.Logger;
import org.logicalcobwebs.proxool.ProxoolDataSource;

public class ChatServer {
    /**
     * Shared by start2 and startDerbyServer to log listener addresses through DelayLoggerTask, in
     * addition to the stdout prints.
     */
    static final Logger log = Logger.getLogger( ChatServer.class );
    /**
     * Set once at the start of start2. The same instance is handed to every TCP, WebSocket, comet,
     * HTTP and file-service handler, so a command registered here is reachable from all of them.
     */
    private MessageRouter dispatcher;
    /**
     * Null until start2 reaches the HTTP step, and stays null when HTTP is disabled in the
     * connection settings.
     */
    private HttpServerTransport httpServer;
    /**
     * Primary listener; a failure to start it exits the JVM.
     */
    private XmlSocketServer tcpServer;
    /**
     * Only created when the connection settings enable a secondary listener, and its failure does
     * not stop startup.
     */
    private XmlSocketServer secondaryTcpServer;
    
    /**
     * Command table kept as a public static raw map. start2 copies every entry into the router
     * unless the configured user level is 4, casting each value to ResponseCallback, so every
     * value put here must implement it.
     */
    public static final HashMap handlers = new HashMap();
    
    static{
        // Filled once when the class is loaded, so the table is complete before start2 reads it.
        // The keys are unique and none clash with names registered earlier in start2, so HashMap
        // iteration order does not change the result.
        handlers.put( "RSG", RestartGroupHandler.getInstance() );
        handlers.put( "B", BanHandler.getInstance() );
        handlers.put( "UB", UnbanUserHandler.getInstance() );
        handlers.put( "RQBL", BanListHandler.getInstance() );
        handlers.put( "ANCMT", AnnouncementHandler.getInstance() );
        handlers.put( "RQUIF", UserSearchHandler.getInstance() );
        handlers.put( "DLTU", DeleteUserCommand.getInstance() );
        handlers.put( "EDTFT", EditFileTransferHandler.getInstance() );
        handlers.put( "EDTAV", EditAvatarHandler.getInstance() );
        handlers.put( "RQIDBCFG", IntegratedDbModeHandler.getInstance() );
        handlers.put( "EDTIDBCFG", EditIdbHandler.getInstance() );
        handlers.put( "EDTFLTWD", EditFilterWordsCommand.getInstance() );
        handlers.put( "EDTSVBSCST", EditServerSettingsHandler.getInstance() );
        handlers.put( "ELC", EditLangConfigHandler.getInstance() );
        handlers.put( "ESCC", EditColorHandler.getInstance() );
        handlers.put( "ECC", EditClientConfigHandler.getInstance() );
    }
    
    public final void start2(){
    	// Set before any listener or database socket is created, because the JVM reads this
    	// property when networking first starts; the flash media subprocess gets the same flag on
    	// its command line.
    	System.setProperty( "java.net.preferIPv4Stack" , "true");
    	
    	// Bootstrap steps run in this order; initLogging runs a second time once loadServerConfig
    	// has run.
    	ServerBootstrap2.initLogging();
    	ServerBootstrap2.initServerUuid();
    	ServerBootstrap2.printStartupStatus();
    	ServerBootstrap2.initProtocolHandler();
    	ServerBootstrap2.initClientParamsBuilder();  
    	ServerBootstrap2.loadServerConfig();
        ServerBootstrap2.initLogging();
        ServerBootstrap2.loadHostAllowList();
        
        // The router must exist before any register call below and before any listener is wired to
        // it.
        this.dispatcher = new MessageRouter();
        
        final ChatServer app = this;

        // Each register call maps a command name to one handler. Most are shared getInstance
        // singletons, while fmtinit and the superadmin entries get a fresh object.
        app.dispatcher.register( "Init", InitHandlerChain.getInstance() );    
        app.dispatcher.register( "P", MainWindowPingHandler.getInstance() );
        app.dispatcher.register( "CP", ChatWindowPingHandler.getInstance() );
        app.dispatcher.register( "policy-file-request", PolicyFileRequestHandler.getInstance() );        
        app.dispatcher.register( "StopTyping", StopTypingHandler.getInstance() );
        app.dispatcher.register( "TalkMsg", SendMessageHandler.getInstance() );
        app.dispatcher.register( "Typing", TypingHandler.getInstance() );
        app.dispatcher.register( "UCST", StatusUpdateHandler.getInstance() );
        app.dispatcher.register( "DCInit", DCInitHandlerChain.getInstance() );
        app.dispatcher.register( "EUP", EditUserHandler.getInstance() );
        app.dispatcher.register( "RQOFLMSG", MainWindowOfflineMessageRequestHandler.getInstance() );
        app.dispatcher.register( "DLTOFLMSG", DeleteOfflineMessageHandler.getInstance() );
        app.dispatcher.register( "CRQOFLMSG", ChatWindowOfflineMessageRequestHandler.getInstance() );
        app.dispatcher.register( "CDLTOFLMSG", ChatWindowDeleteOfflineMessageHandler.getInstance() );
        app.dispatcher.register( "MCMM", StatusHandler.getInstance() );        
        app.dispatcher.register( "CCMM", ChatWindowCachedMessagesHandler.getInstance() );
        app.dispatcher.register( "RQOLULST", ListUsersHandler.getInstance() );
        app.dispatcher.register( "LGOT", MainWindowLogoutHandler.getInstance() );
        app.dispatcher.register( "CLGOT", ChatWindowLogoutHandler.getInstance() );
        app.dispatcher.register( "RPIVT", MainWindowInvitationReplyHandler.getInstance() );
        app.dispatcher.register( "CRPIVT", ChatWindowInvitationReplyHandler.getInstance() );
        app.dispatcher.register( "CU", CurrentUserHandler.getInstance() );
        app.dispatcher.register( "CCU", DefaultRouter.getInstance() );
        app.dispatcher.register( "fmtinit", new FlashMediaInitHandler() );
        app.dispatcher.register( "WMIF", DatabaseSettingsService.getInstance() );
        app.dispatcher.register( "RFCIF", RefreshFriendInfoHandler.getInstance() );
        app.dispatcher.register( "MRQFLTWD", MainWindowFilterWordsRequestHandler.getInstance() );
        app.dispatcher.register( "CRQFLTWD", ChatWindowFilterWordsRequestHandler.getInstance() );
        app.dispatcher.register( "RQCST", FileTransferHandler.getInstance() );
        app.dispatcher.register( "RQLCSIF", ProcessRequestHandler.getInstance() );
        app.dispatcher.register( "MICC", MainWindowClientConfigHandler.getInstance() );
        app.dispatcher.register( "MISCC", MainWindowSkinColorHandler.getInstance() );
        app.dispatcher.register( "MILC", MainWindowLanguageConfigHandler.getInstance() );
        app.dispatcher.register( "CICC", ChatWindowClientConfigHandler.getInstance() );
        app.dispatcher.register( "CISCC", ChatWindowSkinColorHandler.getInstance() );
        app.dispatcher.register( "CILC", ChatWindowLanguageConfigHandler.getInstance() );
        app.dispatcher.register( "SRNDU", RandomUserHandler.getInstance() );
        app.dispatcher.register( "EUWBCM", WebcamBroadcastHandler.getInstance() );
        
        app.dispatcher.register( "websocket", WebSocketHandler.getInstance() );
        
        // the shared handler table is used by every protocol type except 4
        if ( ServerBootstrap2.getServerStatus().getConfig().getUserLevel() != 4 ) {
            // Worked cases: level 4 skips this copy and registers RPF in the else branch; level 6
            // copies the table but skips the block below, so RPF is never registered; any other
            // level gets both the table and the block.
            for ( Iterator i = handlers.keySet().iterator(); i.hasNext(); ) {
                String key = (String)i.next();
                app.dispatcher.register( key, (ResponseCallback)handlers.get( key ) );
            }
        }
        else {
            app.dispatcher.register( "RPF", ProtocolFilterHandler.getInstance() );
        }
        
        // Friend, block, registration and RPF commands are left out only at level 6. At level 4,
        // RPF is registered twice with the same singleton, here and in the else branch above.
        if ( ServerBootstrap2.getServerStatus().getConfig().getUserLevel() != 6 ) {
            app.dispatcher.register( "RQAF", MainWindowAddFriendRequestHandler.getInstance() );
            app.dispatcher.register( "CRQAF", ChatWindowAddFriendRequestHandler.getInstance() );
            app.dispatcher.register( "RPAF", MessageBroadcaster.getInstance() );
            app.dispatcher.register( "CRPAF", ChatWindowAddFriendReplyHandler.getInstance() );
            
            app.dispatcher.register( "DF", MainWindowDeleteFriendHandler.getInstance() );
            app.dispatcher.register( "CDF", ChatWindowDeleteFriendHandler.getInstance() );
            
            app.dispatcher.register( "RGST", RegisterHandler.getInstance() );
            app.dispatcher.register( "BLK", MainWindowBlockHandler.getInstance() );
            app.dispatcher.register( "CBLK", ChatWindowBlockHandler.getInstance() );
            
            app.dispatcher.register( "RPF", ProtocolFilterHandler.getInstance() );
        }

        // Registered for every user level, like all the names that follow.
        app.dispatcher.register( "Info", ConnectionInfoHandler.getInstance() );
        
        // Names with .api, .js or .xml suffixes are routed like any other command name.
        app.dispatcher.register( "addsuperadmin.api", new AddSuperAdminHandler() );
        app.dispatcher.register( "delsuperadmin.api", new DelSuperAdminHandler() );
        app.dispatcher.register( "editsuperadmin.api", new EditSuperAdminHandler() );
        app.dispatcher.register( "superadminlist.js", new SuperAdminListScript() );
        app.dispatcher.register( "superadminlist.xml", new SuperAdminListHandler() );
        
        app.dispatcher.register( "startgroup.api", StartGroupApiHandler.getInstance() );
        app.dispatcher.register( "stopgroup.api", StopGroupApiHandler.getInstance() );
        app.dispatcher.register( "restartgroup.api", RestartGroupApiHandler.getInstance() );
        app.dispatcher.register( "broadcast.api", AdminMessageHandler.getInstance() );
        app.dispatcher.register( "updatelicense.api", HttpRequestHandler.getInstance() ); 
        
        app.dispatcher.register( "addfriend.api", AddFriendHandler.getInstance() );
        app.dispatcher.register( "delfriend.api", DeleteFriendHandler.getInstance() );
        
        app.dispatcher.register( "edituserprofile.api", ProfileUpdateHandler.getInstance() ); 
        app.dispatcher.register( "block.api", BlockHandler.getInstance() );
        
        app.dispatcher.register( "onlineusers.js", OnlineUsersScript.getInstance() );
        app.dispatcher.register( "onlineusers.xml", OnlineUsersHandler.getInstance() );
        
        app.dispatcher.register( "clientstat.js", ClientStatScript.getInstance() );
        app.dispatcher.register( "clientstat.xml", ClientStatHandler.getInstance() );
        
        // File services are registered last. Each of the three sits in its own try, so a failing
        // constructor skips only its own command.
        this.registerFileServices();
        
        // start derby database server
        if ( ServerBootstrap2.databaseEnabled ) {
            // Derby runs only when the database is enabled and the mode is derby in any letter
            // case. It is started before the pool below tries to connect, and a Derby start
            // failure exits the process.
            if ( ServerBootstrap2.getDatabaseMode().equalsIgnoreCase( "derby" ) ) {        
                startDerbyServer();
            }
        }
        
        // initialize database server connection
        final ChatServer chatServer = this;
        try {
            // Retry loop for the database. Each attempt builds a new settings object with a new
            // random prefix, plus a pool and a DbAccess, and stops at the first open that
            // succeeds. A failed open closes the access and increments count: failures 1 to 3
            // sleep, and the 4th gives count 4 > 3 and throws. That means at most four attempts
            // and 30 seconds of waiting. An exception from building or opening is not retried and
            // goes straight to the catch.
            int count = 0;
            while ( true ) {
                // Static method reached through the instance. The mode string picks the settings
                // class, with Derby as the fallback.
                PoolConfig config = chatServer.createDatabaseAdapter( ServerBootstrap2.getDatabaseMode() );
        
                ProxoolDataSource pool = config.buildPool( true );
            
                config.setPool( pool );            
        
                DbAccess database = DbAccessFactory.createAccess( config );
            
                if ( database.open( false ) ) {
                    ServerBootstrap2.setServerDatabase( database );
                
                    break;
                }
                else {
                    count++;
                
                    if ( database != null ) {
                        database.close();
                    }
                
                    if ( count > 3 ) {
                        throw new Exception( "init database pool error" );
                    }
                    else {
                        // 10000 ms, i.e. 10 seconds between attempts; an interrupt here also
                        // reaches the catch and exits.
                        Thread.sleep( 10000 );   
                    }
                }
            }
        } 
        catch ( Exception ex2 ) {
            // Any failure in this block, including the thrown retry limit, prints the exception
            // and ends the JVM with status 1.
            System.out.println( "Init server database configuration error: " + ex2 );
            
            System.exit( 1 );
        }
        
        // Uses the server database stored by the successful attempt above; the loop only exits
        // normally after it is set.
        ChatDatabase database = new ChatDatabase( ServerBootstrap2.getServerDatabase() );
        
        // Schema is brought up to date before the server registry and any listener use the
        // database.
        database.updateDatabaseStructure();        
                                        
        // The registry is given the schema-updated database here, before initDatabase, reloadAll
        // and applyConfig call into the registry later in start2.
        ServerBootstrap2.getServerRegistry().setDatabase( database );
        
        // start tcp server
        final ChatServer app2 = this;
        System.out.println( "Starting the tcp server ..." );    
        try {
            // Primary listener on the configured primary host and port, with listenWorkers and
            // messageHandleWorkers as its two worker counts.
            app2.tcpServer = new XmlSocketServer( ServerBootstrap2.getConnectionSettings().getPrimaryHost(), 
                ServerBootstrap2.getConnectionSettings().getPrimaryPort(), ServerBootstrap2.listenWorkers, 
                ServerBootstrap2.messageHandleWorkers );
                        
            // Wiring chain: the ChannelRouterHandler holds the router and is added to the
            // ConnectionEventHandler's protocol. The ChannelHandlerProvider wraps that handler and
            // becomes the server's handler. All of this is set before start is called.
            SocketEventHandler connectionHandler = new ConnectionEventHandler();
            ChannelHandlerProvider provider = new ChannelHandlerProvider( connectionHandler );
            ChannelRouterHandler handler = new ChannelRouterHandler();
            handler.setRouter( app2.dispatcher );                
            connectionHandler.getProtocol().addHandler( handler );
            app2.tcpServer.setHandler( provider );
            
            // start is where a port already in use surfaces as ServerStartException, which is
            // handled separately below.
            app2.tcpServer.start();

            String msg = "Starting the chat tcp server on: " + app2.tcpServer.getAddress().toString();
            
            // The address goes both to log4j, through the delayed LoggerExecutor task, and to
            // stdout.
            LoggerExecutor.getInstance().execute( new DelayLoggerTask( new LogWrapper( log ), msg, 1 ) );
            
            System.out.println( msg );
        }
        catch ( ServerStartException ex ) {
            // Primary TCP failures of either kind end the process with status 1, unlike the
            // secondary and HTTP listeners.
            System.out.println( "Primary Server started failed: The tcp port " + app2.tcpServer.getPort() + " already in use, please change a port to start the server." );                
            
            System.exit( 1 );
        }
        catch ( Exception ex2 ) {
            System.out.println( "Primary Server started failed: " + ex2 );
            
            System.exit( 1 );
        }
        
        // The secondary listener gets its own handler objects but the same router, so it accepts
        // exactly the commands registered above. Both catches only print, and startup continues
        // without it.
        if ( ServerBootstrap2.getConnectionSettings().isSecondaryEnabled() ) {
            try {
                app2.secondaryTcpServer = new XmlSocketServer( 
                ServerBootstrap2.getConnectionSettings().getSecondaryHost(), 
                ServerBootstrap2.getConnectionSettings().getSecondaryPort(), 
                ServerBootstrap2.listenWorkers, ServerBootstrap2.messageHandleWorkers );
        
                SocketEventHandler connectionHandler = new ConnectionEventHandler();
                ChannelHandlerProvider provider = new ChannelHandlerProvider( connectionHandler );
                ChannelRouterHandler handler = new ChannelRouterHandler();
                handler.setRouter( app2.dispatcher );                
                connectionHandler.getProtocol().addHandler( handler );
                app2.secondaryTcpServer.setHandler( provider );
                    
                app2.secondaryTcpServer.start();            
                
                String msg = "Starting the chat secondary tcp server on: " + app2.secondaryTcpServer.getAddress().toString();
                
                LoggerExecutor.getInstance().execute( new DelayLoggerTask( new LogWrapper( log ), msg, 1 ) );
                
                System.out.println( msg );
            }
            catch ( ServerStartException ex ) {
                System.out.println( "Secnodary Server started failed: The tcp port " + app2.secondaryTcpServer.getPort() + " already in use, please change a port to start the server." );                
            }
            catch ( Exception ex2 ) {
                System.out.println( "Secnodary Server started failed: " + ex2 );                
            }
        }

        // HTTP setup runs only when enabled in the connection settings. Its failures are printed
        // and startup goes on.
        final ChatServer app3 = this;
        	try {
                if ( ServerBootstrap2.getConnectionSettings().isHttpEnabled() ) {
                    System.out.println( "Starting http server..." );
            
                    // maxBodySize << 10 multiplies by 1024, so a configured 2048 becomes 2097152.
                    // The file upload handler in registerFileServices receives the value without
                    // this shift.
                    app3.httpServer = new HttpServerTransport(
                    ServerBootstrap2.getConnectionSettings().getHttpHost(), 
                    ServerBootstrap2.getConnectionSettings().getHttpPort(), 
                    ServerBootstrap2.httpListenWorkers, ServerBootstrap2.httpMessageHandleWorkers,
                    ServerBootstrap2.getConnectionSettings().getMaxBodySize() << 10 );
        
                    // Seven protocol handlers, each given the shared router, are added to the HTTP
                    // connection handler in a fixed order: two WebSocket handlers, the comet
                    // handler, three HTTP handlers and the file service handler.
                    AbstractContext connectionHandler = new HttpConnectionHandler();
                    NettySessionFactory sessionFactory = new NettySessionFactory( connectionHandler );       
        
                    HttpWebSocketRouter websocketHandler = new HttpWebSocketRouter();
                    websocketHandler.setRouter( app3.dispatcher );

                    WebSocketMessageHandler websocketHandler2 = new WebSocketMessageHandler();
                    websocketHandler2.setRouter( app3.dispatcher );

                    CometHttpHandler cometHandler = new CometHttpHandler();
                    cometHandler.setRouter( app3.dispatcher );
                    
                    HttpRequestDispatcher httpHandler = new HttpRequestDispatcher();
                    httpHandler.setRouter( app3.dispatcher );
                                        
                    HttpCommandRouter httpHandler2 = new HttpCommandRouter();
                    httpHandler2.setRouter( app3.dispatcher );
                    
                    HttpDispatchHandler httpHandler3 = new HttpDispatchHandler();
                    httpHandler3.setRouter( app3.dispatcher );
                    
                    FileServiceDispatcher fileServiceHandler = new FileServiceDispatcher();
                    fileServiceHandler.setRouter( app3.dispatcher );
            
                    connectionHandler.getProtocol().addHandler( websocketHandler );
                    connectionHandler.getProtocol().addHandler( websocketHandler2 );
                    connectionHandler.getProtocol().addHandler( cometHandler );
                    connectionHandler.getProtocol().addHandler( httpHandler );
                    connectionHandler.getProtocol().addHandler( httpHandler2 );
                    connectionHandler.getProtocol().addHandler( httpHandler3 );
                    connectionHandler.getProtocol().addHandler( fileServiceHandler );
            
                    app3.httpServer.setHandler( sessionFactory );
                    app3.httpServer.start();
                
                    String msg = "Starting the chat http server on: " + app3.httpServer.getAddress().toString();
                
                    LoggerExecutor.getInstance().execute( new DelayLoggerTask( new LogWrapper( log ), msg, 1 ) );
            
                    System.out.println( msg );
                    
                    // Only reached after start and the log messages succeed, so a disabled or
                    // failed HTTP server never sets this flag here.
                    ServerBootstrap2.getConnectionSettings().setHttpStarted( true );
                }
            } 
            catch ( ServerStartException ex3 ) {
                System.out.println( "Http Server started failed: The tcp port already " + app3.httpServer.getPort() + " in use, please change a port to start the server." );
            }
            catch ( Exception ex4 ) {
                System.out.println( "Http Server started failed: " + ex4 );
            }    
                        
        // load database        
        this.initDatabase();
        
        // Returns at once, since the subprocess is launched from its own thread. Nothing is
        // started unless RTMP is enabled and the server config is online.
        this.startFlashMediaServer();
        
        System.out.println( "Loading ip-to-country data ..." );
        
        // Constructed here and kept in a static field of ServerBootstrap2.
        ServerBootstrap2.ipRegionLocator = new IpRegionLocator();
        
        // load connection policy        
        System.out.println( "Loading connection policy ..." );
        
        try {
        	// Constructed only for its side effects; a failure prints the exception message and
        	// startup continues.
        	new ConnectionPolicyLoader();
        } 
        catch ( Exception ex5 ) {
            System.out.println( "Load policy file failed: " + ex5.getMessage() );                
        }
        
        // Rebuilds the FriendFolder index from the friend folders the server registry has loaded, so
        // initDatabase must run first.
        ChatServer.reloadAll();
        
        // The global config is read from the registry after the database is attached and the
        // friend folders are rebuilt.
        ChatServer.applyConfig();
        
        // The protocol handler starts after the listeners, data and config are loaded, and before
        // the background tasks below.
        ServerBootstrap2.getProtocolHandler().startServer();
        
        // start the connection monitor task
        new ConnectionMonitorTask().start();
        
        // start the ping timeout task
        new PingTimeoutTask().start();
        
        // start the group log task
        new GroupLogTask().start();
        
        // The server monitor task only runs when AppConstants.logLevel is 1.
        if ( AppConstants.logLevel == 1 ) {
            new ServerMonitorTask().start();
        }
        
        // Final step of start2, printed once everything above has run.
        ServerBootstrap2.printServerUrl();
    }
    
    /**
     * Each registration sits in its own try, so a failing handler constructor loses only that
     * command. Upload and download both use the filetransfer name. The upload limit here is the
     * raw maxBodySize, not the value shifted by 10 for the HTTP transport.
     */
    private void registerFileServices() {
    	try {
            this.dispatcher.register( "fileservice", new FileServiceHandler( ServerBootstrap2.getConnectionSettings().getClientDirectory(), ServerBootstrap2.getConnectionSettings().getRefererHosts() ) );
    	}
    	catch ( Exception ex5 ) {
            System.out.println( "Init http server file service error: " + ex5 );
    	}
    	
    	try {
            FileUploadHandler fileUploadHandler = new FileUploadHandler( "filetransfer", ServerBootstrap2.getConnectionSettings().getMaxBodySize() );
            this.dispatcher.register( "filetransfer.upload", fileUploadHandler );
    	}
    	catch ( Exception ex5 ) {
            System.out.println( "Init http server file transfer upload service error: " + ex5 );
    	}
    	
    	try {
            this.dispatcher.register( "filetransfer.download", new GroupFileCheckHandler( "filetransfer" ) );            
    	}
    	catch ( Exception ex5 ) {
            System.out.println( "Init http server file transfer download service error: " + ex5 );
    	}
    }
    
    /**
     * Starts an embedded Derby network server on ServerBootstrap2's database host and port, then
     * logs its address. Any exception ends the JVM with status 1 before start2 builds the pool.
     */
    private static void startDerbyServer() {        
        try {
            DerbyDatabaseServer server = new DerbyDatabaseServer();
    
            server.setHost( ServerBootstrap2.databaseHost );
            server.setPort( ServerBootstrap2.databasePort );

            int count = 0;
                        
            server.start();
            
            String msg = "Starting the derby database server on: " + server.getAddress().toString();
            
            LoggerExecutor.getInstance().execute( new DelayLoggerTask( new LogWrapper( log ), msg, 1 ) );
            
            System.out.println( msg );
        } 
        catch ( Exception ex ) {
            System.out.println( "Derby database server started failed: " + ex );
            System.exit( 1 );
        }
    }
    
    /**
     * Runs the flash media transport as a separate JVM, only when RTMP is enabled and the server
     * config is online. The command is built as one string. On Windows the java path and classpath
     * are quoted so a path with spaces stays one token; elsewhere -server is added. Memory flags
     * appear only for values above zero: minMemory 128 with maxMemory 0 gives -Xms128m and no
     * -Xmx.
     */
    protected final void startFlashMediaServer() {
        if ( ServerBootstrap2.rtmpEnabled ) {            
            if ( ServerBootstrap2.getServerStatus().getConfig().isOnline() ) {
                System.out.println( "Starting the flash media server ..." );
            
                String applicationName = ServerBootstrap2.applicationName;
                
                StringBuffer command = new StringBuffer();
                
                if ( ServerBootstrap2.isWindows ) {
                    command.append( "\"" );
                }
                
                command.append( AppConstants.JAVA_HOME );
                command.append( AppConstants.FILE_SEPARATOR );
                command.append( "bin" );
                command.append( AppConstants.FILE_SEPARATOR );
                command.append( "java" );
                
                if ( ServerBootstrap2.isWindows ) {
                    command.append( "\"" );
                }
                else {
                    command.append( " -server" );
                }
                                
                command.append( " -Djava.net.preferIPv4Stack=true" );
                
                if ( ServerBootstrap2.minMemory > 0 ) {
                    command.append( " -Xms" );
                    command.append( String.valueOf( ServerBootstrap2.minMemory ) );
                    command.append( "m" );
                }
        
                if ( ServerBootstrap2.maxMemory > 0 ) {
                    command.append( " -Xmx" );
                    command.append( String.valueOf( ServerBootstrap2.maxMemory ) );
                    command.append( "m" );
                }
                            
                command.append( " -classpath " );
            
                if ( ServerBootstrap2.isWindows ) {
                    command.append( "\"" );
                }
                
                command.append( AppConstants.CLASS_PATH );                
                
                if ( ServerBootstrap2.isWindows ) {
                    command.append( "\"" );
                }
                
                command.append( " " );
                command.append( "com.alsara.core.flashmedia.transport.FlashMediaTransport" );
            
                // add tcp host parameter
                command.append( " -host=" );
                command.append( ServerBootstrap2.getConnectionSettings().getPrimaryHost() );
            
                // add tcp port parameter
                command.append( " -port=" );
                command.append( ServerBootstrap2.getConnectionSettings().getPrimaryPort() );
             
                // add application name
                command.append( " -application=" );
                command.append( applicationName );
            
                // add rtmp enable parameter
                command.append( " -enablertmp=" );
                // Always true at this point, since the whole block runs only when rtmpEnabled is
                // set.
                command.append( ServerBootstrap2.rtmpEnabled );
            
                // add rtmp host parameter
                command.append( " -rtmpaddress=" );
                command.append( ServerBootstrap2.rtmpHost );
            
                // add rtmp port parameter
                command.append( " -rtmpport=" );
                command.append( ServerBootstrap2.rtmpPort );
            
                // add rtmpt enable parameter
                command.append( " -enablertmpt=" );
                // RTMPT is always passed as disabled, while its address and port still come from
                // httpHost and httpPort.
                command.append( false );
                
                // add rtmpt host parameter
                command.append( " -rtmptaddress=" );
                command.append( ServerBootstrap2.httpHost );
            
                // add rtmpt port parameter
                command.append( " -rtmptport=" );
                command.append( ServerBootstrap2.httpPort );
            
                // add rtmp i/o thread parameter
                command.append( " -rtmpiothreads=" );
                command.append( ServerBootstrap2.rtmpListenWorkers );
            
                // add rtmp event thread parameter
                command.append( " -rtmpeventthreads=" );
                command.append( ServerBootstrap2.rtmpMessageHandleWorkers );
            
                // add rtmpt i/o thread parameter
                command.append( " -rtmptiothreads=" );
                command.append( ServerBootstrap2.rtmptListenWorkers );
            
                // add rtmpt event thread parameter
                command.append( " -rtmpteventthreads=" );
                command.append( ServerBootstrap2.rtmptMessageHandleWorkers );
            
                // add virtual host parameter
                command.append( " -virtualhosts=" );
                command.append( ServerBootstrap2.allowedHosts );
            
                String command2 = command.toString();
            
                // ProcessRestarter receives this server and the full command string. Running it on
                // a new named thread keeps start2 from blocking on the subprocess.
                ProcessRestarter task = new ProcessRestarter( this, command2 );
            
                Thread thread = new Thread( task );
            
                thread.setName( "123 Web Messenger Server Sub Process Thread" );
            
                thread.start();                
            }
        }
    }        
    
    /**
     * Clears every FriendFolder first, so sessions not returned by the registry are dropped.
     */
    public static void reloadAll() {
    	FriendFolder.clearAll();
        
        // Raw list: each element is cast to FriendFolder. An element of any other type throws
        // ClassCastException midway, after clearAll has already run.
        ArrayList list = ServerBootstrap2.getServerRegistry().getFriendGroups();
        
        for ( Iterator i = list.iterator(); i.hasNext(); ) {
        	FriendFolder.register( (FriendFolder)i.next() );
        }
    }
    
    /**
     * Deletes this server's existing info from the registry, then adds an entry built from the
     * current connection settings, and returns whether the add succeeded.
     */
    public static boolean initDatabase() {
    	int count = 0;
                                
        ServerBootstrap2.getServerRegistry().deleteServerInfo();
        
        boolean result = ServerBootstrap2.getServerRegistry().addServerInfo( ServerBootstrap2.getConnectionSettings() );
        
        return result;
    }
    
    /**
     * Mode is compared case-insensitively; any unrecognised mode falls back to DerbyDatabaseSettings,
     * so config is never null, but a null mode throws.
     */
    public static PoolConfig createDatabaseAdapter( String mode ) {
    	PoolConfig config = null;
    	
    	if ( mode.equalsIgnoreCase( "mysql" ) ) {
			config = new MySqlDatabaseSettings( ServerBootstrap2.getServerRegistry() );
		}
		else if ( mode.equalsIgnoreCase( "oracle" ) ) {
			config = new OracleConnectionConfig( ServerBootstrap2.getServerRegistry() );
		}
		else if ( mode.equalsIgnoreCase( "common" ) ) {
			config = new DatabasePoolSettings( ServerBootstrap2.getServerRegistry() );
		}      		    		        		        		        
        else if ( mode.equalsIgnoreCase( "odbc" ) ) {
			config = new OdbcDataSourceConfig( ServerBootstrap2.getServerRegistry() );
		}      
        else if ( mode.equalsIgnoreCase( "default" ) || mode.equalsIgnoreCase( "hsqldb" ) ) {
            config = new DefaultDatabaseSettings( ServerBootstrap2.getServerRegistry() );
        }
        else {
			config = new DerbyDatabaseSettings( ServerBootstrap2.getServerRegistry() );
		}
    	
    	// Each call gets a fresh random UUID in its prefix, so every retry in start2 builds its
    	// pool under a distinct prefix.
    	config.setPrefix( "webmessenger-" + UUID.randomUUID().toString() );
    	
    	return config;
    }
    
    /**
     * Reads the global config from the registry and applies it through ServerBootstrap2, so the
     * registry needs its database attached first.
     */
    public static void applyConfig() {        
    	ServerBootstrap2.loadGlobalConfig( ServerBootstrap2.getServerRegistry().getGlobalConfig() );        
    }
}
