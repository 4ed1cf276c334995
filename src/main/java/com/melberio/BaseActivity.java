/*
 * Builds the shared frame for signed-in screens. onCreate sets the base layout, installs the
 * toolbar as the action bar, wires a drawer toggle to it and sends drawer item taps to the
 * matching screen. Subclasses must call super.onCreate before inflating into contentFrame, because
 * that field is only assigned there.
 */
package com.melberio;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

/**
 * Toolbar and navigation drawer around the signed-in screens, which inflate their own layout into
 * contentFrame.
 */
public class BaseActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Subclasses fill this after super.onCreate returns; it is null before then.
     */
    protected FrameLayout contentFrame;
    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        contentFrame = findViewById(R.id.content_frame);
        drawerLayout = findViewById(R.id.drawer_layout);

        // The toggle draws the drawer icon in the toolbar, and syncState makes that icon match
        // whether the drawer starts open or closed.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The drawer is closed before any navigation, so it is shut when the user comes back to
        // this screen.
        drawerLayout.closeDrawer(GravityCompat.START);
        switch (item.getItemId()) {
            case R.id.nav_diaries:
                // CLEAR_TOP brings an existing diary list to the front and removes the screens
                // stacked above it, rather than adding another copy on top.
                startActivity(new Intent(this, DiariesActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                return true;
            case R.id.nav_tags:
                startActivity(new Intent(this, TagsActivity.class));
                return true;
            case R.id.nav_profile:
                startActivity(new Intent(this, ProfileActivity.class));
                return true;
            case R.id.nav_change_password:
                startActivity(new Intent(this, ChangePasswordActivity.class));
                return true;
            case R.id.nav_subscription:
                startActivity(new Intent(this, SubscriptionActivity.class));
                return true;
        }
        // Returning false for unlisted items tells NavigationView not to mark them as selected.
        return false;
    }
}
