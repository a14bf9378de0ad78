/*
 * Core of the async connector. It owns a small thread pool whose threads are SocketThreads, each
 * with its own logged-in socket, and submit runs a command through the socket of whichever pool
 * thread takes it. Connectors are cached in a static map keyed by their connection details, so
 * getInstance returns the same object for the same inputs. Replies become TPDBaseObject lists
 * through processors from the object factory. killAndWait removes the connector from the cache,
 * closes its sockets and shuts the pool down, after which the pool accepts no more tasks.
 */
package com.zennoro.inform.comm;

import com.google.common.base.Throwables;
import com.zennoro.inform.api.TPDAuthenticationMethod;
import com.zennoro.inform.comm.tcl.processor.TPDObjectProcessor;
import com.zennoro.inform.comm.tcl.processor.TPDObjectProcessorFactory;
import com.zennoro.inform.comm.tcl.socket.TPDCliResponse;
import com.zennoro.inform.comm.tcl.util.TPDUidUtil;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.stats.TPDNodeCmpStatsRecord;
import com.zennoro.inform.data.stats.TPDVlunStatsRecord;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

public abstract class BaseAsyncConnectorImpl {



    protected final String arrayuid;
    protected final TPDVersion version;
    protected final TimeZone timezone;
    /**
     * Lets the thread factory pass this connector to each SocketThread as the source of its
     * credentials and connection info.
     */
    protected final BaseAsyncConnectorImpl us;
    protected final TPDObjectProcessorFactory objectsFactory;
    protected final InetSocketAddress isa;
    final String username;
    final String password;
    final TPDAuthenticationMethod authMethod;
    TPDCommInfo tpdCommInfo;
    /**
     * Holds each pool thread's own SocketThread. SocketThread.run sets it before the thread takes
     * any task, and the close tasks in killAndWait clear it.
     */
    static ThreadLocal<SocketThread> threadData = new ThreadLocal<>();
    /**
     * Cache shared by all connectors, keyed by the string built in getInstance.
     */
    static ConcurrentHashMap<String, AsyncConnectorImpl> creds = new ConcurrentHashMap<>();

    public BaseAsyncConnectorImpl(TPDCommInfo tpdCommInfo, String username, TPDVersion version, TimeZone timezone, String password, String arrayuid, TPDAuthenticationMethod authMethod) {
        this.tpdCommInfo = tpdCommInfo;
        this.username = username;
        this.version = version;
        this.timezone = timezone;
        this.password = password;
        this.arrayuid = arrayuid;
        this.authMethod = authMethod;
        this.objectsFactory = new TPDObjectProcessorFactory(arrayuid, tpdCommInfo.getConnectionIP(), version, timezone);
        isa = new InetSocketAddress(tpdCommInfo.getConnectionIP(), TPDCommInfo.CLI_PORT_SSL);
        us = this;
        // Lets even the single core thread end after a minute idle. The next task then gets a new
        // SocketThread, which opens and logs in a fresh socket.
        es.allowCoreThreadTimeOut(true);
    }


    /**
     * The key joins the IP, username, password, array uid, version text and timezone display name
     * with commas. computeIfAbsent builds at most one connector per key, even when calls run at
     * the same time.
     */
    public static AsyncConnectorImpl getInstance(TPDCommInfo ci, String username, String password, String arrayuid, TPDVersion version, TimeZone timezone, TPDAuthenticationMethod authMethod) {

        String key = String.join(",", ci.getConnectionIP(), username, password, arrayuid, version.toString(), timezone.getDisplayName());

        AsyncConnectorImpl rtn = creds.computeIfAbsent(key, (l) -> new AsyncConnectorImpl(ci, username, password, arrayuid, version, timezone, authMethod));

        return rtn;
    }




    /**
     * Parses the reply's data list with the processor for cls, forced to a single thread, and
     * gives each object its UID. A null result and an empty result both come back as null, so
     * callers only need to check for null.
     */
    @Nullable
    protected <T extends TPDBaseObject> List<T> getTpdBaseObjects(TPDCliResponse response, Class<T> cls) {
        TPDObjectProcessor processor = objectsFactory.getProcessor(cls);
        processor.forceSingleThread();
        List<T> objects = processor.createTPDObjects(cls, response.getDataList());
        if (objects != null) {
            for (T object : objects) {
                object.createUID();
            }
        }
        if (objects == null || objects.size() == 0) {
            return null;
        }
        return objects;
    }

    /**
     * The pool has one core thread, at most three threads, a one-minute keep-alive and a queue of
     * 100. Because the queue is bounded, threads beyond the first are made only once 100 tasks are
     * waiting, and a task that arrives when the queue is full and three threads are busy is
     * rejected with RejectedExecutionException. The factory reads the connector's fields only when
     * it makes a thread, which happens after the constructor has set them.
     */
    ThreadPoolExecutor es = new ThreadPoolExecutor(1, 3, 1, TimeUnit.MINUTES, new ArrayBlockingQueue<>(100),
            new ThreadFactory() {

                @Override
                public Thread newThread(Runnable r) {
                    System.out.println("Creating socket ");
                    return new SocketThread(tpdCommInfo, us, r, isa, tpdCommInfo.isSecure(), authMethod);
                }
            });


    /**
     * The supplier runs on a pool thread, where threadData holds that thread's SocketThread. Each
     * socket therefore handles one command at a time, and a failure while sending or reading fails
     * the returned future.
     */
    public CompletableFuture<TPDCliResponse> submit(String s) {
        return CompletableFuture.supplyAsync(() -> {
            SocketThread socketThread = threadData.get();
            TPDCliResponse rtn = socketThread.sendAndGet(s);

            return rtn;
        }, es);
    }





    /**
     * Equality and hashCode use only the connection IP, username, password and auth method.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AsyncConnectorImpl that = (AsyncConnectorImpl) o;
        return Objects.equals(tpdCommInfo.getConnectionIP(), that.tpdCommInfo.getConnectionIP()) &&
                Objects.equals(username, that.username) &&
                Objects.equals(password, that.password) &&
                Objects.equals(authMethod, that.authMethod);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tpdCommInfo.getConnectionIP(), username, password, authMethod);
    }

    /**
     * Prints the password as **** so it never appears in logs.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Credentials{");
        sb.append("iporDNS='").append(tpdCommInfo.getConnectionIP()).append('\'');
        sb.append(", password='").append("****").append('\'');
        sb.append(", username='").append(username).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * Submits tasks that close the pool threads' sockets, then shuts the pool down and waits for it.
     */
    public void killAndWait() {
        // Removes only the entries that map to this exact instance, so other cached connectors are
        // untouched.
        creds.entrySet().removeIf(e -> e.getValue() == this);
        // With a maximum pool size of 3, the loop runs for 3, 2, 1 and 0, which submits four close
        // tasks.
        int killPills = es.getMaximumPoolSize();
        while (killPills >= 0) {
            es.submit(new Runnable() {
                @Override
                public void run() {
                    SocketThread socketThread = threadData.get();
                    // A task that lands on a thread whose entry was already removed finds nothing
                    // and does nothing.
                    if (socketThread != null) {

                        threadData.remove();
                        try {
                            System.out.println("Closing");
                            socketThread.socket.close();
                        } catch (IOException e) {

                        }
                        socketThread.writer.close();
                    }
                }
            });
            killPills--;

        }
        // shutdown still runs the queued close tasks but refuses new work. awaitTermination waits
        // up to a minute, and an interrupt is rethrown unchecked.
        es.shutdown();

        try {
            es.awaitTermination(1, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            throw Throwables.propagate(e);
        }

    }

    protected void setUids(String arrayuid, List<TPDVlunStatsRecord> objects) {
        for (TPDBaseObject object : objects) {
            TPDUidUtil.setUID(arrayuid, (TPDNodeCmpStatsRecord) object);
        }
    }

    /**
     * Sends the raw command and parses the reply on the common pool. The list is null when nothing
     * parses.
     */
    public <T extends TPDBaseObject> CompletableFuture<List<T>> getAndTranslate(String cmd, Class<T> cls) {
        return submit(cmd).thenApplyAsync((response) -> {
            List<T> objects = getTpdBaseObjects(response, cls);
            if (objects != null) {
                objects.forEach(TPDBaseObject::createUID);
            }
            return objects;
        });

    }
}
