/*
 * Drives LocalConnector over the RMI runtime in two ways: through the typed stub methods, and by
 * building raw calls on the stub's RemoteRef with the skeleton's operation table, operation
 * numbers and an interface hash. Each test gets a freshly exported connector, its stub and an
 * exported appliance from setUp, and tearDown forcibly unexports both. The tests check handing
 * over an appliance, the timeout and the wake-up on a later connect, and the skeleton's refusal of
 * a wrong hash, operation number or method-hash call.
 */
package dpml.station.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.rmi.ServerException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteObject;
import java.rmi.server.RemoteRef;
import java.rmi.server.SkeletonMismatchException;
import java.rmi.server.UnicastRemoteObject;
import java.util.concurrent.TimeUnit;

import net.dpml.appliance.Appliance;
import net.dpml.appliance.ApplianceConnector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Exercises LocalConnector through the JDK's RMI runtime, its stub and its skeleton.
 */
public class LocalConnectorTest
{
    /**
     * Interface hash sent with each raw call; the skeleton checks it, and the same value plus one
     * is refused with SkeletonMismatchException.
     */
    private static final long INTERFACE_HASH = -8885829308781195243L;

    private LocalConnector m_connector;
    private ApplianceConnector m_stub;
    private TestAppliance m_appliance;

    /**
     * An appliance exported by the test, as the library's caller would hand one in.
     */
    private static final class TestAppliance extends UnicastRemoteObject implements Appliance
    {
        TestAppliance() throws IOException
        {
            super();
        }
    }

    @Before
    public void setUp() throws Exception
    {
        m_connector = new LocalConnector();
        // Calls made through this stub cross the RMI runtime instead of calling the connector
        // directly.
        m_stub = (ApplianceConnector) RemoteObject.toStub(m_connector);
        m_appliance = new TestAppliance();
    }

    @After
    public void tearDown() throws Exception
    {
        UnicastRemoteObject.unexportObject(m_connector, true);
        UnicastRemoteObject.unexportObject(m_appliance, true);
    }

    @Test
    public void connectedApplianceComesBackThroughTheStub() throws Exception
    {
        assertTrue(m_stub instanceof LocalConnector_Stub);
        m_stub.connect(m_appliance);
        // The appliance travels by reference, so what comes back is compared with its stub, not
        // with the exported object.
        assertEquals(RemoteObject.toStub(m_appliance), m_stub.getAppliance(TimeUnit.SECONDS, 5));
    }

    @Test
    public void getApplianceWaitsForAConnectAndTimesOutWithoutOne() throws Exception
    {
        final long start = System.nanoTime();
        try
        {
            m_stub.getAppliance(TimeUnit.MILLISECONDS, 200);
            fail("expected a timeout");
        }
        catch (IOException e)
        {
            assertEquals("No appliance connected within 200 milliseconds", e.getMessage());
        }
        // getAppliance waits until its deadline has passed, so at least the 200 milliseconds asked
        // for must have elapsed.
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(200));

        // Connects after a 200 millisecond delay while the main thread is already blocked in
        // getAppliance, so notifyAll in connect must wake it well before its 10 second deadline.
        final Thread later = new Thread(() ->
        {
            try
            {
                Thread.sleep(200);
                m_stub.connect(m_appliance);
            }
            catch (Exception e)
            {
                throw new IllegalStateException(e);
            }
        });
        later.start();
        final long waiting = System.nanoTime();
        assertEquals(RemoteObject.toStub(m_appliance), m_stub.getAppliance(TimeUnit.SECONDS, 10));
        assertTrue(System.nanoTime() - waiting < TimeUnit.SECONDS.toNanos(10));
        later.join();
    }

    @Test
    public void skeletonServesOperationNumbersThroughTheRuntime() throws Exception
    {
        final Operation[] operations = new LocalConnector_Skel().getOperations();
        final RemoteObject stub = (RemoteObject) m_stub;
        final RemoteRef ref = stub.getRef();

        // Operation 0 carries connect: its one argument is the appliance, written to the call's
        // output stream.
        RemoteCall call = ref.newCall(stub, operations, 0, INTERFACE_HASH);
        call.getOutputStream().writeObject(m_appliance);
        ref.invoke(call);
        // The call is released before the connector is read directly; the appliance is already
        // stored, so the one-second wait returns at once.
        ref.done(call);
        assertEquals(RemoteObject.toStub(m_appliance), m_connector.getAppliance(TimeUnit.SECONDS, 1));

        // Operation 1 carries getAppliance, with its unit and int timeout written in parameter
        // order.
        call = ref.newCall(stub, operations, 1, INTERFACE_HASH);
        call.getOutputStream().writeObject(TimeUnit.SECONDS);
        call.getOutputStream().writeInt(1);
        ref.invoke(call);
        // The result is read from the call's input stream before done releases the call.
        assertEquals(RemoteObject.toStub(m_appliance), call.getInputStream().readObject());
        ref.done(call);
    }

    @Test(timeout = 30000)
    public void skeletonRefusesUnknownCalls() throws Exception
    {
        final Operation[] operations = new LocalConnector_Skel().getOperations();
        final RemoteObject stub = (RemoteObject) m_stub;
        final RemoteRef ref = stub.getRef();

        assertTrue(assertThrows(ServerException.class,
            () -> ref.invoke(ref.newCall(stub, operations, 1, INTERFACE_HASH + 1)))
            .getCause() instanceof SkeletonMismatchException);
        // Operation number 2 lies past the two the skeleton serves.
        assertEquals("invalid method number", assertThrows(ServerException.class,
            () -> ref.invoke(ref.newCall(stub, operations, 2, INTERFACE_HASH)))
            .getCause().getMessage());
        // A call that names its method by a method hash instead of an operation number is refused
        // by the skeleton.
        assertEquals("invalid method hash", assertThrows(ServerException.class,
            () -> ref.invoke(stub, Object.class.getMethod("hashCode"), new Object[0], 42L))
            .getCause().getMessage());
    }
}
