package unnamed;

/**
 * Runs a MIDlet platformRequest for a URL off the caller's thread. Failures are caught and logged
 * only when logging is on.
 */
final class PlatformRequestTask implements Runnable {
   private final String url;

   PlatformRequestTask(String url) {
      this.url = url;
   }

   public final void run() {
      try {
         PlatformHelper.midlet.platformRequest(this.url);
      } catch (Exception e) {
         if (DebugFlags.isLogEnabled()) {
            PlatformHelper.log(new StringBuffer().append(PlatformHelper.getLogTag()).append("platformRequestImpl::'").append(e.getMessage()).append("' received while doing native platformRequest").toString(), 4);
         }
      }
   }
}
