/*
 * Robolectric tests of the profile and change-password screens for the user that
 * TestSupport.signIn sets up. Each step taps a save or change button, then waits for a new toast
 * or checks a field error. Server-side effects are confirmed with direct Retrofit calls.
 */
package com.melberio;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.melberio.apiservice.LoginService;
import com.melberio.apiservice.UserAccountService;
import com.melberio.apputils.RetrofitClientInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    private String token;

    @Before
    public void setUp() {
        token = TestSupport.signIn();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * Waits until the latest toast text differs from previous; null waits for any toast. Two
     * identical toasts in a row would not end the wait, so each later step expects different text.
     */
    private static void waitToast(String previous) {
        TestSupport.pump(() -> ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(previous));
    }

    @Test
    public void showsAndUpdatesProfile() {
        ProfileActivity a = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The profile loads asynchronously, and the mobile number appearing marks that it has
        // arrived.
        TestSupport.pump(() -> text(a, R.id.profile_mobileno).equals(TestSupport.mobileNo));
        assertEquals("Test User", text(a, R.id.profile_name));
        assertEquals("user@test.example", text(a, R.id.profile_email));

        type(a, R.id.profile_name, "New Name");
        a.findViewById(R.id.save_profile).performClick();
        waitToast(null);
        assertEquals("New Name", TestSupport.call(RetrofitClientInstance.getRetrofitInstance(a)
                .create(UserAccountService.class).getUserProfile("Bearer " + token)).getName());

        // An empty name must be rejected with a field error.
        type(a, R.id.profile_name, "");
        a.findViewById(R.id.save_profile).performClick();
        assertNotNull(((EditText) a.findViewById(R.id.profile_name)).getError());
    }

    @Test
    public void changesPassword() {
        ChangePasswordActivity a = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(a, R.id.new_password, "changed1");
        type(a, R.id.confirm_password, "changed1");
        a.findViewById(R.id.change_password).performClick();
        waitToast(null);
        assertEquals("Password changed successfully.", ShadowToast.getTextOfLatestToast());
        // Signing in with the new password confirms the change reached the server.
        assertNotNull(TestSupport.call(RetrofitClientInstance.getRetrofitInstance(a).create(LoginService.class)
                .signin(TestSupport.mobileNo, "changed1")).getToken().getApi_token());

        type(a, R.id.confirm_password, "other");
        a.findViewById(R.id.change_password).performClick();
        waitToast("Password changed successfully.");
        assertEquals("The password confirmation does not match.", ShadowToast.getTextOfLatestToast());

        // Pointing the base URL at port 1 on localhost makes the request fail, which must show the
        // error toast. RetrofitClientInstance rebuilds its client when getBaseUrl changes. finally
        // restores the previous value for the tests that follow.
        String backend = System.setProperty("melberio.api.base_url", "http://localhost:1/");
        try {
            a.findViewById(R.id.change_password).performClick();
            waitToast("The password confirmation does not match.");
        } finally {
            System.setProperty("melberio.api.base_url", backend);
        }
        assertEquals("Error while updating password.", ShadowToast.getTextOfLatestToast());
    }
}
