/*
 * Server-side RMI skeleton: it turns an incoming RemoteCall into a call on a LocalConnector and
 * sends the outcome back. It first settles which of two operations is meant, either from a
 * per-method hash or from an operation number checked against the interface hash. It then reads
 * the arguments from the call's input stream and releases that stream before invoking the server.
 * Only after that does it open the result stream, so the input stream is always released before
 * the result stream is requested.
 */
package dpml.station.connector;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;
import java.util.concurrent.TimeUnit;

import net.dpml.appliance.Appliance;

public final class LocalConnector_Skel implements Skeleton
{
    /**
     * The array position is the operation number: index 0 is connect and index 1 is getAppliance,
     * in the same order as the stub's table.
     */
    private static final Operation[] operations = {
        new Operation("void connect(net.dpml.appliance.Appliance)"),
        new Operation("net.dpml.appliance.Appliance getAppliance(java.util.concurrent.TimeUnit, int)")
    };
    
    /**
     * Must equal the stub's interfaceHash; it is compared only when the caller supplies a
     * non-negative operation number.
     */
    private static final long interfaceHash =  -8885829308781195243L;
    
    public void dispatch(final Remote obj, RemoteCall theCall, int opnum, long hash)
        throws Exception
    {
        // A negative opnum means the caller identified the method by its own hash, so the hash
        // alone selects the case. For example, the stub's connect hash maps to 0.
        if (opnum < 0)
        {
            if (hash == 5290734203020495096L)
            {
                opnum = 0;
            }
            else if (hash == -8570718339157851219L)
            {
                opnum = 1;
            }
            else
            {
                throw new UnmarshalException("invalid method hash");
            }
        }
        else
        {
            // Here the caller picked the operation number itself, and the hash covers the whole
            // interface; a different value means stub and skeleton were built from different
            // interfaces.
            if (hash != interfaceHash)
                throw new SkeletonMismatchException("interface hash mismatch");
        }
        
        // A ClassCastException follows if the exported object is not a LocalConnector.
        final LocalConnector server = (LocalConnector) obj;
        switch (opnum)
        {
            case 0:
            {
                // The argument is read, and the input stream released, before connect runs.
                server.connect(
                    unpackAppliance( theCall )
                );
                try
                {
                    // Even with a void return the result stream is opened with true, which marks a
                    // normal completion; nothing is written to it.
                    theCall.getResultStream(true);
                }
                catch (java.io.IOException ioexception)
                {
                    throw new MarshalException("error marshalling return", ioexception);
                }
                break;
            }
            case 1:
            {
                TimeUnit unit;
                int count;
                // both arguments are read from the same input stream before it is released
                try
                {
                    ObjectInput in = theCall.getInputStream();
                    // The read order must match the stub's writes: the TimeUnit object first, then
                    // the int.
                    unit = ( TimeUnit ) in.readObject();
                    count = in.readInt();
                }
                catch (IOException ioexception)
                {
                    throw new UnmarshalException("error unmarshalling arguments", ioexception);
                }
                catch (ClassNotFoundException classnotfoundexception)
                {
                    throw new UnmarshalException("error unmarshalling arguments", classnotfoundexception);
                }
                finally
                {
                    // Released whether the reads succeed or throw, before the server method runs.
                    theCall.releaseInputStream();
                }
                Appliance result = server.getAppliance(
                    unit, count
                );
                try
                {
                    ObjectOutput stream = theCall.getResultStream(true);
                    stream.writeObject(result);
                }
                catch (java.io.IOException ioexception)
                {
                    throw new MarshalException("error marshalling return", ioexception);
                }
                break;
            }
            default:
            {
                // Reached for any operation number other than 0 or 1.
                throw new UnmarshalException("invalid method number");
            }
        }
    }


    public Operation[] getOperations()
    {
        // A copy is returned so callers cannot alter the shared static table.
        return operations.clone();
    }

    
    //--------------------------------------------------------------------------------
    // Parameter unpackers
    //--------------------------------------------------------------------------------
      
     private static Appliance unpackAppliance( RemoteCall call )
         throws IOException
     {
         try
         {
             return ( Appliance ) call.getInputStream().readObject();
         }
         catch (java.io.IOException ioexception)
         {
             throw new UnmarshalException("error unmarshalling arguments", ioexception);
         }
         catch (java.lang.ClassNotFoundException classnotfoundexception)
         {
             throw new UnmarshalException("error unmarshalling arguments", classnotfoundexception);
         }
         finally
         {
             // Always released, including when deserialisation fails.
             call.releaseInputStream();
         }
     }
}
