/*
 * Robolectric tests of registration and sign-in against a backend started by
 * TestSupport.startBackend. Each test instance uses its own mobile number and checks the toast
 * text, whether the screen finished and whether an api_token was stored.
 */
package com.melberio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.melberio.apiservice.RegistrationService;
import com.melberio.apputils.Preferences;
import com.melberio.apputils.RetrofitClientInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Adds the last nine digits of nanoTime to 8,000,000,000. For example, a remainder of
     * 123,456,789 gives 8123456789, so each run uses a number that is unlikely to be registered
     * already.
     */
    private final String mobile = String.valueOf(8000000000L + System.nanoTime() % 1000000000L);

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Fills in this test's mobile number and the given password, then taps sign in. Callers wait
     * for the asynchronous result themselves.
     */
    private LoginActivity signIn(String password) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.mobile_no, mobile);
        type(a, R.id.password, password);
        a.findViewById(R.id.sign_in_button).performClick();
        return a;
    }

    @Test
    public void registersThenSignsIn() {
        TestSupport.startBackend();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register_link).performClick();
        // The register link starts RegistrationActivity, and that intent is reused to build the
        // activity.
        Intent next = shadowOf(login).getNextStartedActivity();
        RegistrationActivity r = Robolectric.buildActivity(RegistrationActivity.class, next).setup().get();
        type(r, R.id.mobile_no, mobile);
        type(r, R.id.name, "Ann");
        type(r, R.id.email, "ann@test.example");
        type(r, R.id.password, "pw1");
        r.findViewById(R.id.register_button).performClick();
        TestSupport.pump(r::isFinishing);
        assertEquals("Registration successful, please sign in.", ShadowToast.getTextOfLatestToast());

        LoginActivity a = signIn("pw1");
        TestSupport.pump(a::isFinishing);
        assertEquals(DiariesActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // A successful sign-in stores a non-empty api_token.
        assertFalse(Preferences.getInstance(ctx).getString("api_token").isEmpty());
    }

    @Test
    public void wrongPasswordShowsReason() {
        TestSupport.startBackend();
        TestSupport.call(RetrofitClientInstance.getRetrofitInstance(ctx).create(RegistrationService.class)
                .register(mobile, "Bob", "bob@test.example", "right"));
        LoginActivity a = signIn("wrong");
        // Sign-in is asynchronous, so this waits until any toast appears.
        TestSupport.pump(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Sign in failed. Reason:Invalid mobile number or password.", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // "" is the Preferences default for an absent key, so this means no token was stored.
        assertEquals("", Preferences.getInstance(ctx).getString("api_token"));
    }
}
