import java.io.IOException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.concurrent.TimeUnit;

import dpml.station.connector.LocalConnector;
import net.dpml.appliance.Appliance;
import net.dpml.appliance.ApplianceConnector;

/**
 * Plays a station and an appliance in two JVMs: "station PORT SECONDS" binds a LocalConnector in
 * a new registry and waits for an appliance; "appliance PORT" connects one through the stub.
 */
public final class ConnectorExample
{
    /**
     * The appliance that the appliance role exports and connects.
     */
    private static final class ExampleAppliance extends UnicastRemoteObject implements Appliance
    {
        ExampleAppliance() throws IOException
        {
            super();
        }
    }

    public static void main(final String[] args) throws Exception
    {
        final int port = Integer.parseInt(args[1]);
        if ("station".equals(args[0]))
        {
            final Registry registry = LocateRegistry.createRegistry(port);
            final LocalConnector connector = new LocalConnector();
            registry.bind("connector", connector);
            System.out.println("Station waits " + args[2] + " seconds for an appliance on port " + port);
            try
            {
                System.out.println("Station got " + connector.getAppliance(TimeUnit.SECONDS, Integer.parseInt(args[2])));
                // The connector stays a moment longer, so that the appliance's own call is answered.
                Thread.sleep(1000);
            }
            catch (IOException e)
            {
                System.out.println(e.getMessage());
            }
            UnicastRemoteObject.unexportObject(connector, true);
            UnicastRemoteObject.unexportObject(registry, true);
        }
        else if ("appliance".equals(args[0]))
        {
            final ApplianceConnector connector =
                (ApplianceConnector) LocateRegistry.getRegistry("localhost", port).lookup("connector");
            System.out.println("Appliance found " + connector.getClass().getName());
            final ExampleAppliance appliance = new ExampleAppliance();
            connector.connect(appliance);
            System.out.println("Appliance connected; the station holds " + connector.getAppliance(TimeUnit.SECONDS, 5));
            UnicastRemoteObject.unexportObject(appliance, true);
        }
    }
}
