package net.rentavel.dkxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import net.rentavel.dkxy.ui.WelcomeActivity;
import net.rentavel.dkxy.ui.front.LaunchActivity;

public class StartTest extends StandInTest {

    @Test
    public void welcomeAsksAdThenLaunch() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        waitFor(() -> shadowOf(welcome.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(welcome.get()).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("pic").startsWith(server.baseUrl()));
    }
}
