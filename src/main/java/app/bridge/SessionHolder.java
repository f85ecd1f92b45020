/*
 * Holds the current and pending session keys and a generation counter. isCurrentSession compares
 * by reference, so an equal but separate SessionKey does not count as current.
 */
package app.bridge;

public final class SessionHolder {
   public SessionKey currentSession;
   public SessionKey pendingSession;
   public long generationCounter;

   public final boolean isCurrentSession(SessionKey key) {
      return this.currentSession == key;
   }
}
