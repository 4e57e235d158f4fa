package net.dpml.appliance;

import java.rmi.Remote;

/**
 * An appliance that hands itself to a station through an ApplianceConnector. Being remote, an
 * exported appliance reaches the station's JVM by reference.
 */
public interface Appliance extends Remote
{
}
