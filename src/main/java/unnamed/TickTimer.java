package unnamed;

public class TickTimer {
   private int subTicks;
   private int step;
   private int ticks;
   private int limit;
   private int period;

   public void setLimit(int limit) {
      this.limit = limit;
   }

   public void setStep(int step) {
      this.step = step;
   }

   public void setPeriod(int period) {
      this.period = period;
   }

   /**
    * Every 1000 accumulated step units adds limit to ticks. With step 250, every fourth tick adds
    * limit.
    */
   public void tick() {
      this.subTicks += this.step;
      if(this.subTicks >= 1000) {
         this.subTicks -= 1000;
         this.ticks += this.limit;
      }

   }

   /**
    * Clears both counters when it reports expiry, so each expiry is reported once.
    */
   public boolean isExpired() {
      if(this.ticks >= this.period) {
         this.ticks = this.subTicks = 0;
         return true;
      } else {
         return false;
      }
   }
}
