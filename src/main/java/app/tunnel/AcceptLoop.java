/*
 * Accepts client connections on the server socket for as long as the coroutine scope it runs in
 * stays active, and launches one ClientHandler coroutine per accepted socket in that same scope.
 * LocalProxyServer.start builds the loop with a null completion and launches it, and create makes
 * the copy that actually runs, with the scope bound. Because accept blocks, isActive is only
 * checked again after a connection arrives or accept throws.
 */
package app.tunnel;

import android.util.Log;

import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.ResultKt;

import java.net.ServerSocket;
import java.net.Socket;
import kotlinx.coroutines.BuildersKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;

/**
 * The main accept loop that listens for new client connections.
 *
 * Runs in a background coroutine and accepts connections while active,
 * launching a ClientHandler coroutine for each connection.
 */
public final class AcceptLoop extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object scope;
    public final ServerSocket serverSocket;
    public final LocalProxyServer server;

    public AcceptLoop(ServerSocket serverSocket, LocalProxyServer localProxyServer, Continuation completion) {
        super(2, completion);
        this.serverSocket = serverSocket;
        this.server = localProxyServer;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        AcceptLoop acceptLoop = new AcceptLoop(serverSocket, server, continuation);
        // The receiver is stored here because invokeSuspend casts this field to CoroutineScope, so
        // an instance made only by the constructor has no scope until create runs.
        acceptLoop.scope = value;
        return acceptLoop;
    }

    @Override
    public final Object invoke(Object value, Object value1) {
        AcceptLoop acceptLoop = (AcceptLoop) create(value, (Continuation) value1);
        Object unit = Unit.INSTANCE;
        acceptLoop.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Object coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;

        ResultKt.throwOnFailure(result);
        CoroutineScope coroutineScope = (CoroutineScope) scope;

        ClientHandler clientHandler;
        while (CoroutineScopeKt.isActive(coroutineScope)) {
            try {
                Socket socket = serverSocket.accept();

                clientHandler = new ClientHandler(server, socket, null);
                // Launching into the same scope makes each handler a child of it and lets the loop
                // return to accept at once while the handler reads its request.
                BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, clientHandler);
            } catch (Exception ex) {
                // After the scope is cancelled, a failing accept (for example on a closed server
                // socket) is expected, so it is not logged.
                if (CoroutineScopeKt.isActive(coroutineScope)) {
                    Log.e("TunnelLocalProxy", "Accept error", ex);
                }
            }
        }

        return Unit.INSTANCE;
    }
}
