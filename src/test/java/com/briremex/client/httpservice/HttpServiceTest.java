/*
 * Runs under Robolectric against a stub server that is started fresh for each test with one known
 * user. Each step hand-writes a request Parcel with the interface token, sends it into the service
 * binder through transact and reads the reply after readException, so the service sees the bytes
 * another process would send. Callbacks are wrapped in bare Binder objects so calls to them also
 * go through transact. The test waits on lists that the callbacks and the server handler fill.
 */
package com.briremex.client.httpservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.briremex.client.httpservice.aidl.BlockParcel;
import com.briremex.client.httpservice.aidl.IRemoteCallBack;
import com.briremex.client.httpservice.aidl.IRemoteLoginCallBack;
import com.obletec.bplusc.TestWait;
import com.obletec.bplusc.login.LoginAction;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginInfo;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A client bound to the app's service writes Binder transactions as another process would:
 * it checks the connection, registers a login callback that hears a sign-in, and sends a request
 * that reaches the server and whose result comes back to the callback sent with it.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpServiceTest
{
    private static final String DESCRIPTOR = "com.briremex.client.httpservice.aidl.RemoteService";

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp()
    {
        // The server is stopped in tearDown; the user added here is the account the test later
        // signs in with.
        server = StubServer.startFor(app);
        AbsPresenter.init(app);
        server.state.addUser("reader01", "secret", "13800000001");
    }

    @After
    public void tearDown()
    {
        server.stop();
    }

    private static Parcel call(IBinder service, int code, Parcel data) throws RemoteException
    {
        // Flags 0 make a two-way call. readException rethrows any exception the service wrote and
        // leaves the reply positioned at the result.
        Parcel reply = Parcel.obtain();
        service.transact(code, data, reply, 0);
        reply.readException();
        return reply;
    }

    private static Parcel request()
    {
        Parcel data = Parcel.obtain();
        // The token must match the descriptor the service's stub checks, or the stub rejects the
        // call.
        data.writeInterfaceToken(DESCRIPTOR);
        return data;
    }

    @Test
    public void boundClientChecksConnectionHearsSignInAndSendsRequest() throws Exception
    {
        Intent intent = new Intent(app, HttpService.class);
        // Resolving by intent confirms the service is declared in the manifest before it is built
        // and bound.
        assertNotNull(app.getPackageManager().resolveService(intent, 0));
        IBinder service = Robolectric.buildService(HttpService.class, intent).create().get().onBind(intent);

        // A call with code 2 and no arguments must answer the int 1.
        assertEquals(1, call(service, 2, request()).readInt());

        final List<String> heard = new ArrayList<String>();
        final IRemoteLoginCallBack.Stub listener = new IRemoteLoginCallBack.Stub()
        {
            @Override
            public IBinder asBinder() { return this; }

            @Override
            public void onLoginStateChanged(boolean loggedIn, int type) { heard.add(loggedIn + " " + type); }

            @Override
            public void onLoginResult(String name, String msisdn, boolean ok, String code)
            {
                heard.add(name + " " + msisdn + " " + ok + " " + code);
            }
        };
        // The client's binder as it arrives from another process: no local interface.
        Binder remote = new Binder()
        {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
            {
                // Delegating to the stub's onTransact lets the stub decode calls. Because the bare
                // Binder has no local interface, Stub.asInterface on it yields a proxy, so every
                // callback travels as a parcel.
                return listener.onTransact(code, data, reply, flags);
            }
        };
        Parcel register = request();
        register.writeStrongBinder(remote);
        // Registration writes only the callback binder after the token and also answers 1.
        assertEquals(1, call(service, 4, register).readInt());

        LoginInfo.setAccount("reader01", "secret");
        LoginHelper.login(app, new LoginAction()
        {
            @Override
            public void execute() { }
        });
        // Signing in must produce two calls on the listener, so the test polls until both have
        // arrived.
        TestWait.until(() -> heard.size() == 2);
        // The login result is expected before the state change, with name, number, success flag
        // and code 0.
        assertEquals("reader01 13800000001 true 0", heard.get(0));
        assertEquals("true 1", heard.get(1));

        final List<String> received = new ArrayList<String>();
        // Records the text parameter of each request the server receives for the "note" action.
        server.on("note", false, c -> received.add(c.param("text")));
        Parcel send = request();
        // Fields are written in the order the service reads them: an int, the action name, the
        // parameter bundle, then the result callback binder.
        send.writeInt(1);
        send.writeString("note");
        Bundle extras = new Bundle();
        extras.putString("text", "hello");
        send.writeBundle(extras);
        final IRemoteCallBack.Stub result = new IRemoteCallBack.Stub()
        {
            @Override
            public IBinder asBinder() { return this; }

            @Override
            public void onResult(BlockParcel block, String code) { received.add("result " + code); }
        };
        send.writeStrongBinder(new Binder()
        {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
            {
                // Same wrapping as the login listener, so the result also comes back through a
                // parcel.
                return result.onTransact(code, data, reply, flags);
            }
        });
        call(service, 1, send);
        TestWait.until(() -> received.size() == 2);
        // The server handler must run before the result callback, which reports code 0.
        assertEquals("[hello, result 0]", received.toString());
        // loginCallbacks is static, so the listener is removed to keep it from hearing sign-ins in
        // later tests.
        HttpService.loginCallbacks.unregister(IRemoteLoginCallBack.Stub.asInterface(remote));
    }
}
