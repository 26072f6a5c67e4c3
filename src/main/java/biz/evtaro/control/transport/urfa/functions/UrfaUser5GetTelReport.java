/*
 * Requests a report for a start and end value and decodes a two-level reply: a count of accounts,
 * then for each account a count of rows followed by that many rows of three ints, three strings
 * and a double. Results land in jagged arrays indexed [account][row], and outDhsLogSizeArray1
 * gives each account's row count. Both inputs must be set before call() and every getter used
 * after it, as the invoked flag enforces.
 */
package biz.evtaro.control.transport.urfa.functions;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.UrfaInvocation;
import biz.evtaro.control.transport.urfa.UrfaManager;

public class UrfaUser5GetTelReport
{
    private UrfaManager manager;

    private boolean invoked = false;

    /**
     * Sent in this order, start then end, before invoke().
     */
    private int inTimeStart;
    private int inTimeEnd;
    private int outAccountsSize;
    /**
     * Overwritten for each account, so after call() it holds only the last account's row count, or
     * 0 when there were no accounts; outDhsLogSizeArray1 keeps the per-account counts.
     */
    private int outDhsLogSize;
    private int[] outDhsLogSizeArray1;
    /**
     * Jagged: the outer length is the account count and each inner length is that account's row
     * count.
     */
    private int[][] outRecvDate2;
    private int[][] outRecvDatePlusAcctSessTime2;
    private int[][] outAcctSessTime2;
    private String[][] outCallingStationId2;
    private String[][] outCalledStationId2;
    private String[][] outDname2;
    private double[][] outTotalCost2;

    public UrfaUser5GetTelReport(UrfaManager manager)
    {
        this.manager = manager;
    }

    public void call() throws UrfaException
    {
        invoked = true;

        UrfaInvocation urfaInvocation = manager.startInvocation(-16537);

        try
        {
            urfaInvocation.putInt(inTimeStart);
            urfaInvocation.putInt(inTimeEnd);

            urfaInvocation.invoke();

            // Outer arrays are sized once from the account count; inner arrays are made per
            // account inside the loop, so an account with zero rows gets empty inner arrays, not
            // null.
            outAccountsSize = urfaInvocation.getInt();
            outDhsLogSizeArray1 = new int[ outAccountsSize ];
            outRecvDate2 = new int[ outAccountsSize ][];
            outRecvDatePlusAcctSessTime2 = new int[ outAccountsSize ][];
            outAcctSessTime2 = new int[ outAccountsSize ][];
            outCallingStationId2 = new String[ outAccountsSize ][];
            outCalledStationId2 = new String[ outAccountsSize ][];
            outDname2 = new String[ outAccountsSize ][];
            outTotalCost2 = new double[ outAccountsSize ][];

            for ( int i = 0; i < outAccountsSize; i ++ )
            {
                // Example: 2 accounts with row counts 3 then 0 give outRecvDate2[0].length 3,
                // outRecvDate2[1].length 0, outDhsLogSizeArray1 {3, 0} and outDhsLogSize 0.
                outDhsLogSize = urfaInvocation.getInt();
                outDhsLogSizeArray1[ i ] = outDhsLogSize;
                outRecvDate2[ i ] = new int[ outDhsLogSize ];
                outRecvDatePlusAcctSessTime2[ i ] = new int[ outDhsLogSize ];
                outAcctSessTime2[ i ] = new int[ outDhsLogSize ];
                outCallingStationId2[ i ] = new String[ outDhsLogSize ];
                outCalledStationId2[ i ] = new String[ outDhsLogSize ];
                outDname2[ i ] = new String[ outDhsLogSize ];
                outTotalCost2[ i ] = new double[ outDhsLogSize ];

                for ( int j = 0; j < outDhsLogSize; j ++ )
                {
                    // Seven values per row in this fixed order; the same j indexes one row across
                    // all seven arrays.
                    outRecvDate2[ i ][ j ] = urfaInvocation.getInt();
                    outRecvDatePlusAcctSessTime2[ i ][ j ] = urfaInvocation.getInt();
                    outAcctSessTime2[ i ][ j ] = urfaInvocation.getInt();
                    outCallingStationId2[ i ][ j ] = urfaInvocation.getString();
                    outCalledStationId2[ i ][ j ] = urfaInvocation.getString();
                    outDname2[ i ][ j ] = urfaInvocation.getString();
                    outTotalCost2[ i ][ j ] = urfaInvocation.getDouble();
                }
            }
        }
        finally
        {
            // If reading stops partway, the outer arrays already exist but inner arrays of
            // accounts not yet reached stay null.
            urfaInvocation.close();
        }
    }

    /* Input parameters */
    public void setTimeStart(int TimeStart)
    {
        if (!invoked)
            inTimeStart = TimeStart;
        else
            throw new IllegalStateException("Already invoked");
    }

    public void setTimeEnd(int TimeEnd)
    {
        if (!invoked)
            inTimeEnd = TimeEnd;
        else
            throw new IllegalStateException("Already invoked");
    }

    /* Output parameters */
    public int getAccountsSize()
    {
        if (invoked)
            return outAccountsSize;
        else
            throw new IllegalStateException("Didn't invoke");
    }

    public int getDhsLogSize()
    {
        if (invoked)
            return outDhsLogSize;
        else
            throw new IllegalStateException("Didn't invoke");
    }

    public int[] getDhsLogSizeArray1()
    {
        if (invoked)
            return outDhsLogSizeArray1;
        else
            throw new IllegalStateException("Didn't invoke");
    }

    /**
     * Returns the stored array itself, so caller changes show through later getter calls.
     */
    public int[][] getRecvDate2()
    {
        if (invoked)
            return outRecvDate2;
        else
            throw new IllegalStateException("Didn't invoke");
    }

    public int[][] getRecvDatePlusAcctSessTime2()
    {
        if (invoked)
            return outRecvDatePlusAcctSessTime2;
        else
            throw new IllegalStateException("Didn't invoke");
    }

    public int[][] getAcctSessTime2()
    {
        if (invoked)
            return outAcctSessTime2;
        else
            throw new IllegalStateException("Didn't invoke");
    }

    public String[][] getCallingStationId2()
    {
        if (invoked)
            return outCallingStationId2;
        else
            throw new IllegalStateException("Didn't invoke");
    }

    public String[][] getCalledStationId2()
    {
        if (invoked)
            return outCalledStationId2;
        else
            throw new IllegalStateException("Didn't invoke");
    }

    public String[][] getDname2()
    {
        if (invoked)
            return outDname2;
        else
            throw new IllegalStateException("Didn't invoke");
    }

    public double[][] getTotalCost2()
    {
        if (invoked)
            return outTotalCost2;
        else
            throw new IllegalStateException("Didn't invoke");
    }

}
