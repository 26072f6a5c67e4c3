/*
 * Runs a request with no inputs and reads a count followed by that many int ids into one array,
 * which the getters return only after call().
 */
package biz.evtaro.control.transport.urfa.functions;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.UrfaInvocation;
import biz.evtaro.control.transport.urfa.UrfaManager;

public class UrfaUser5GetUserGroupList
{
    private UrfaManager manager;

    private boolean invoked = false;

    private int outGroupsCount;
    private int[] outId1;

    public UrfaUser5GetUserGroupList(UrfaManager manager)
    {
        this.manager = manager;
    }

    public void call() throws UrfaException
    {
        // Set before the request, so a call that throws still lets the getters return, giving 0
        // and null for values never read.
        invoked = true;

        UrfaInvocation urfaInvocation = manager.startInvocation(-16412);

        try
        {
            urfaInvocation.invoke();

            outGroupsCount = urfaInvocation.getInt();
            // The array length equals the count; a count of 0 gives an empty array and ends the
            // read.
            outId1 = new int[ outGroupsCount ];

            for ( int i = 0; i < outGroupsCount; i ++ )
                outId1[ i ] = urfaInvocation.getInt();
        }
        finally
        {
            urfaInvocation.close();
        }
    }

    /* Output parameters */
    public int getGroupsCount()
    {
        if (invoked)
            return outGroupsCount;
        else
            throw new IllegalStateException("Didn't invoke");
    }

    public int[] getId1()
    {
        if (invoked)
            return outId1;
        else
            throw new IllegalStateException("Didn't invoke");
    }

}
