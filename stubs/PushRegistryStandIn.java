/*
 * Stand-in, not part of SoftClock: a PushRegistry for MicroEmulator, whose own registerAlarm
 * refuses every alarm. Given to the emulator with --impl PushRegistryStandIn. It keeps one alarm
 * per MIDlet class, answers registerAlarm with the time it replaced (0 when none) and prints each
 * alarm it takes. It launches nothing; the other members of the interface do nothing.
 */
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.Implementation;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.PushRegistryDelegate;

public class PushRegistryStandIn implements PushRegistryDelegate, Implementation, ImplementationInitialization {

    private final Map<String, Long> alarms = new HashMap<String, Long>();

    public void registerImplementation(Map parameters) {
        ImplFactory.register(PushRegistryDelegate.class, this);
    }

    public void notifyMIDletStart() {
    }

    public void notifyMIDletDestroyed() {
    }

    public synchronized long registerAlarm(String midlet, long time) {
        Long previous = alarms.put(midlet, Long.valueOf(time));
        System.out.println("PushRegistry alarm for " + midlet + ": " + time + " (" + new Date(time) + ")");
        return previous == null ? 0 : previous.longValue();
    }

    public void registerConnection(String connection, String midlet, String filter) {
    }

    public boolean unregisterConnection(String connection) {
        return false;
    }

    public String[] listConnections(boolean available) {
        return new String[0];
    }

    public String getMIDlet(String connection) {
        return null;
    }

    public String getFilter(String connection) {
        return null;
    }
}
