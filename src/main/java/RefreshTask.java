/*
 * Runs clock.tick() each time the Timer it is scheduled on fires.
 */
import java.util.TimerTask;

public final class RefreshTask extends TimerTask {

    private ClockCanvas clock;

    public RefreshTask(ClockCanvas clock) {
        this.clock = clock;
    }

    public final void run() {
        clock.tick();
    }

}
