/*
 * Sends one name to the remote side and reads back a single int that getTid exposes. setName must
 * come before call() and getTid after it, as the invoked flag enforces.
 */
package biz.evtaro.control.transport.urfa.functions;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.UrfaInvocation;
import biz.evtaro.control.transport.urfa.UrfaManager;

public class UrfaUser5GetTariffIdByName
{
    private UrfaManager manager;

    private boolean invoked = false;

    private String inName;
    private int outTid;

    public UrfaUser5GetTariffIdByName(UrfaManager manager)
    {
        this.manager = manager;
    }

    public void call() throws UrfaException
    {
        // Set before the request, so a call that throws still locks setName and leaves getTid
        // returning 0.
        invoked = true;

        UrfaInvocation urfaInvocation = manager.startInvocation(-16410);

        try
        {
            // The name goes to putString as given; no null or empty check is made here.
            urfaInvocation.putString(inName);

            urfaInvocation.invoke();

            outTid = urfaInvocation.getInt();
        }
        finally
        {
            urfaInvocation.close();
        }
    }

    /* Input parameters */
    public void setName(String Name)
    {
        if (!invoked)
            inName = Name;
        else
            throw new IllegalStateException("Already invoked");
    }

    /* Output parameters */
    public int getTid()
    {
        if (invoked)
            return outTid;
        else
            throw new IllegalStateException("Didn't invoke");
    }

}
