/*
 * The start: Robolectric launches AppActivity from the manifest's launcher intent, with the
 * stand-ins in place, takes it through resume, and prints what the game stand-in received.
 * Run it with: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Host.launch(Host.launcherIntent());
        Host.settle();
        System.out.println("The game received:");
        for (NativeGame.Call call : NativeGame.calls()) {
            System.out.println("  " + call);
        }
    }
}
