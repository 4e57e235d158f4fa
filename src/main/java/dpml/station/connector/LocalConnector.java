package dpml.station.connector;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.concurrent.TimeUnit;

import net.dpml.appliance.Appliance;
import net.dpml.appliance.ApplianceConnector;

/**
 * Remote object of the station that keeps the appliance handed to it and gives it to callers,
 * waiting up to a timeout for one to connect. Its stub is LocalConnector_Stub and its skeleton
 * LocalConnector_Skel.
 */
public class LocalConnector extends UnicastRemoteObject implements ApplianceConnector
{
    private Appliance m_appliance;

    /**
     * Creates and exports the connector.
     * @throws RemoteException if the export fails
     */
    public LocalConnector() throws RemoteException
    {
        super();
    }

    /**
     * Keeps the appliance, replacing any earlier one, and wakes the callers waiting for it.
     * @param appliance the appliance
     */
    public synchronized void connect(final Appliance appliance)
    {
        m_appliance = appliance;
        notifyAll();
    }

    /**
     * Returns the connected appliance, waiting for one up to timeout units of unit.
     * @param unit the unit of the timeout
     * @param timeout how many units to wait at the most
     * @return the connected appliance
     * @throws IOException if none connected within that time, or the wait was interrupted
     */
    public synchronized Appliance getAppliance(final TimeUnit unit, final int timeout)
        throws IOException
    {
        final long deadline = System.nanoTime() + unit.toNanos(timeout);
        while (m_appliance == null)
        {
            final long left = deadline - System.nanoTime();
            if (left <= 0)
            {
                throw new IOException(
                    "No appliance connected within " + timeout + " " + unit.name().toLowerCase());
            }
            try
            {
                TimeUnit.NANOSECONDS.timedWait(this, left);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                throw new InterruptedIOException("Interrupted while waiting for an appliance");
            }
        }
        return m_appliance;
    }
}
