/*
 * Client-side RMI proxy that implements ApplianceConnector by forwarding each call through the
 * inherited remote reference `ref`. A static initialiser checks once whether RemoteRef offers the
 * four-argument invoke. If it does, each method passes a reflective Method and its per-method
 * hash. If not, each method opens a RemoteCall using its index in the operations table and the
 * interface hash, writes the arguments, invokes, and reads any return value before calling done.
 * Runtime exceptions and declared exceptions are rethrown as they are; any other checked exception
 * is wrapped in UnexpectedException.
 */
package dpml.station.connector;

import java.rmi.server.Operation;

public final class LocalConnector_Stub extends java.rmi.server.RemoteStub implements net.dpml.appliance.ApplianceConnector, java.rmi.Remote
{
    /**
     * Same order as the skeleton's table; the index is passed to newCall as the operation number.
     */
    private static final Operation[] operations = {
        new Operation("void connect(net.dpml.appliance.Appliance)"),
        new Operation("net.dpml.appliance.Appliance getAppliance(java.util.concurrent.TimeUnit, int)")
    };
    
    /**
     * Must equal the skeleton's value, or the skeleton rejects old-style calls with
     * SkeletonMismatchException.
     */
    private static final long interfaceHash =  -8885829308781195243L;
    private static final long serialVersionUID = 2;
    
    /**
     * Set only by the static initialiser; the two Method fields are read only on the branch where
     * this is true.
     */
    private static boolean useNewInvoke;
    private static java.lang.reflect.Method connectMethod;
    private static java.lang.reflect.Method getApplianceMethod;
    
    // Indicates whether we can use the new RemoteRef.invoke methods
    static {
        try {
            Class[] types = new Class[4];
            types[0] = java.rmi.Remote.class;
            types[1] = java.lang.reflect.Method.class;
            types[2] = java.lang.Object[].class;
            types[3] = Long.TYPE;
            // Throws NoSuchMethodException when RemoteRef lacks the four-argument invoke, which
            // leaves useNewInvoke false.
            java.rmi.server.RemoteRef.class.getMethod("invoke", types);
            useNewInvoke = true;
            connectMethod = net.dpml.appliance.ApplianceConnector.class.getMethod("connect", new Class[] {
                net.dpml.appliance.Appliance.class
            });
            getApplianceMethod = net.dpml.appliance.ApplianceConnector.class.getMethod("getAppliance", new Class[] {
                java.util.concurrent.TimeUnit.class,
                int.class
            });
        } catch (java.lang.NoSuchMethodException e) {
            useNewInvoke = false;
        }
    }
    
    public LocalConnector_Stub()
    {
        super();
    }
    
    /**
     * The given reference becomes `ref`, which every remote call below goes through.
     */
    public LocalConnector_Stub(java.rmi.server.RemoteRef ref)
    {
        super(ref);
    }
    
    public void connect(net.dpml.appliance.Appliance appliance)
        throws java.rmi.RemoteException
    {
        try
        {
            if (useNewInvoke)
            {
                ref.invoke(
                    this,
                    connectMethod,
                    new java.lang.Object[] {
                        appliance
                    },
                    5290734203020495096L
                );
                return;
            }
            else
            {
                // Operation 0 matches the skeleton's connect case.
                java.rmi.server.RemoteCall $call = ref.newCall(this, operations, 0, interfaceHash);
                try
                {
                    java.io.ObjectOutput $out = $call.getOutputStream();
                    $out.writeObject(appliance);
                }
                catch (java.io.IOException e)
                {
                    throw new java.rmi.MarshalException("error marshalling arguments", e);
                }
                
                ref.invoke($call);
                
                // connect has no return value to read, so the call is released right after invoke.
                ref.done($call);
                return;
            }
        }
        catch (java.lang.RuntimeException e)
        {
            throw e;
        }
        catch (java.rmi.RemoteException e)
        {
            throw e;
        }
        catch (java.lang.Exception e)
        {
            // connect declares only RemoteException, so any other checked exception is wrapped.
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    public net.dpml.appliance.Appliance getAppliance(java.util.concurrent.TimeUnit unit, int timeout)
        throws java.io.IOException
    {
        try
        {
            if (useNewInvoke)
            {
                return (net.dpml.appliance.Appliance) ref.invoke(
                    this,
                    getApplianceMethod,
                    new java.lang.Object[] {
                        unit,
                        new java.lang.Integer(timeout)
                    },
                    -8570718339157851219L
                );
            }
            else
            {
                java.rmi.server.RemoteCall $call = ref.newCall(this, operations, 1, interfaceHash);
                try
                {
                    java.io.ObjectOutput $out = $call.getOutputStream();
                    // The write order must match the skeleton's reads: the object first, then the
                    // int.
                    $out.writeObject(unit);
                    $out.writeInt(timeout);
                }
                catch (java.io.IOException e)
                {
                    throw new java.rmi.MarshalException("error marshalling arguments", e);
                }
                
                ref.invoke($call);
                
                try
                {
                    java.io.ObjectInput $in = $call.getInputStream();
                    return (net.dpml.appliance.Appliance) $in.readObject();
                }
                catch (java.io.IOException e)
                {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
                }
                catch (java.lang.ClassNotFoundException e)
                {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
                }
                finally
                {
                    // In a finally block, so the call is released even when reading the result
                    // fails.
                    ref.done($call);
                }
            }
        }
        catch (java.lang.RuntimeException e)
        {
            throw e;
        }
        catch (java.io.IOException e)
        {
            // RemoteException is a subclass of IOException, so remote failures pass through here
            // unwrapped, since this method declares IOException.
            throw e;
        }
        catch (java.lang.Exception e)
        {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
}
