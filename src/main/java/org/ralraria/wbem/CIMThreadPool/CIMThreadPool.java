package org.ralraria.wbem.CIMThreadPool;

import java.util.*;
import java.io.*;
import java.net.*;
import java.rmi.RemoteException;
import javax.net.ssl.SSLContext;
import org.w3c.dom.Node;
import org.ralraria.wbem.cim.*;
import org.ralraria.wbem.client.*;
import org.ralraria.wbem.listener.*;
import org.ralraria.wbem.CIMThreadPool.*;
import org.ralraria.wbemcfg.*;
import org.ralraria.wbemcmd.utils.*;
import org.ralraria.wbemcmd.cimom.*;
import org.ralraria.wbemcmd.xml.*;
import com.hp.vse.datamgr.*;
import com.hp.vse.datamgr.datacollector.*;

public class CIMThreadPool {
    public CIMThreadPool(int corePoolSize, int maxPoolSize, long keepAliveTimeout) {}
    public int getActiveCount() { return 0; }
    public int getLargestPoolSize() { return 0; }
    public int getNumQueuedTasks() { return 0; }
    public int getPoolSize() { return 0; }
    public long getCompletedTaskCount() { return 0; }
    public long getKeepAliveTime() { return 0; }
    public long getTaskCount() { return 0; }
    public void execute(Runnable task) { }
}
