/*
 * Walks the app from its first screen to the home screen the way a user would, printing each
 * screen's class and texts as it appears. start builds the first activity and then keeps handing
 * the current screen to follow. follow waits until that screen has asked to start another, builds
 * the asked-for activity from that same intent, and passes it to show. Once a login screen is
 * reached, start accepts the first-start dialog, switches to password login, types the account and
 * password, and follows once more.
 */
package net.rentavel.dkxy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import net.rentavel.dkxy.ui.WelcomeActivity;
import net.rentavel.dkxy.ui.front.LoginActivity;

/**
 * Starts the app on the API stand-in the way its host does, and prints each screen shown with its
 * texts: Welcome -> Launch -> Login, then a password login (13800000001 / 123456) -> Home.
 * Run: mvn -B test -Dtest=StartExample
 */
public class StartExample extends StandInTest {

    @Test
    public void start() throws Exception {
        System.out.println("API stand-in at " + server.baseUrl());
        Activity screen = show(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        // The screens in between are not known by class here, so the loop follows whatever each
        // screen starts until an instance of the login class appears.
        while (!(screen instanceof LoginActivity)) {
            screen = follow(screen);
        }
        // the privacy dialog of the first start, then password login
        screen.findViewById(R.id.tv_dialog_positive).performClick();
        screen.findViewById(R.id.tv_lg2).performClick();
        type(screen, R.id.et_account, R.id.edt, "13800000001");
        type(screen, R.id.et_pwd, R.id.edt, "123456");
        screen.findViewById(R.id.confirm).performClick();
        follow(screen);
    }

    /** Waits for the screen to start the next one, starts it and shows it. */
    private static Activity follow(Activity from) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = nextStarted(from);
        // The target class is resolved by reflection from the intent's component name, and
        // asSubclass throws ClassCastException if that class is not an Activity.
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return show(Robolectric.buildActivity(type, next).setup().get());
    }

    private static Activity show(Activity screen) {
        // The pause comes before printing so that texts filled in after creation can appear in the
        // output.
        settle(500);
        System.out.println(screen.getClass().getSimpleName() + ": " + texts(screen.getWindow().getDecorView()));
        return screen;
    }
}
