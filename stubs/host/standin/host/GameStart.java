/*
 * The start, with stand-ins for what can't be had here: Robolectric plays the Android device
 * (AndroidHost), PlatformStandIn the platform server, and this class the Unity game's part, which
 * is only its first call: MainActivity.GetInstance().Login(). It prints the texts of the screen that
 * then shows and every UnitySendMessage, and saves a screenshot to target/start-screen.png.
 */
package standin.host;

import android.app.Activity;

import com.miterex.standin.PlatformStandIn;
import com.telrorix.landofmagic.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

public class GameStart {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        @Test
        public void start() throws Exception {
            PlatformStandIn server = PlatformStandIn.start();
            AndroidHost host = new AndroidHost();
            try {
                MainActivity main = host.launch();
                MainActivity.GetInstance().Login();
                Activity screen = host.follow(main);
                // Real time: unlike a game, no frame or signal paces the app; whatever shows after
                // two seconds is read.
                host.run(2000);
                System.out.println("\n--- Screen: " + screen.getClass().getSimpleName() + " ---");
                System.out.print(host.screen(screen));
                System.out.println("--- UnitySendMessage ---");
                for (String message : UnityPlayer.sentMessages) {
                    System.out.println(message);
                }
                File png = AndroidHost.screenshot(screen.getWindow().getDecorView(), new File("target/start-screen.png"));
                System.out.println("--- Screenshot: " + png.getPath() + " ---");
            } finally {
                host.shutdown();
                server.stop();
            }
        }
    }
}
