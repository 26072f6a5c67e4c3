/*
 * Sends one int id and reads back a single string, with the invoked flag forcing setTariffId
 * before call() and getTariffName after it.
 */
package biz.evtaro.control.transport.urfa.functions;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.UrfaInvocation;
import biz.evtaro.control.transport.urfa.UrfaManager;

public class UrfaUser5GetTariffName {

   private UrfaManager manager;

   private boolean invoked = false;

   private int inTariffId;
   private String outTariffName;

   public UrfaUser5GetTariffName(UrfaManager manager) {
      this.manager = manager;
   }

   public void call() throws UrfaException {

      // Set before the request, so if invoke() throws, getTariffName returns null instead of
      // throwing.
      invoked = true;

      UrfaInvocation urfaInvocation = manager.startInvocation(-16441);
      try {

         urfaInvocation.putInt(inTariffId);

         urfaInvocation.invoke();

         outTariffName = urfaInvocation.getString();

      } finally {
         // In finally, so the invocation is released whether or not the read succeeds.
         urfaInvocation.close();
      }
   }

   /* Input parameters */
   public void setTariffId(int TariffId) {
      if (!invoked)
         inTariffId = TariffId;
      else
         throw new IllegalStateException("Already invoked");
   }

   /* Output parameters */
   public String getTariffName() {
      if (invoked)
         return outTariffName;
      else
         throw new IllegalStateException("Didn't invoke");
   }

}
