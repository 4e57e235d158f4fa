package net.dpml.appliance;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.concurrent.TimeUnit;

/**
 * Remote connector through which an appliance hands itself to a station and through which a
 * caller gets that appliance back.
 */
public interface ApplianceConnector extends Remote
{
    /**
     * Hands an appliance to the station.
     * @param appliance the appliance
     * @throws RemoteException if the remote call fails
     */
    void connect(Appliance appliance) throws RemoteException;

    /**
     * Returns the connected appliance, waiting for one to connect up to the given time.
     * @param unit the unit of the timeout
     * @param timeout how many units to wait at the most
     * @return the connected appliance
     * @throws IOException if no appliance connected in time, the wait was interrupted, or the
     *   remote call fails
     */
    Appliance getAppliance(TimeUnit unit, int timeout) throws IOException;
}
