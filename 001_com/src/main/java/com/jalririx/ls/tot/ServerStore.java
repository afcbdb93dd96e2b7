package com.jalririx.ls.tot;

/**
 * (Singleton) Server Store holding the server table model
 */
public class ServerStore {
    
    /* Singleton */
    private static final ServerStore instance = new ServerStore();
    static ServerStore getInstance() { return instance; }
    String message = "";
    ServerTableModel tableModel;

}
