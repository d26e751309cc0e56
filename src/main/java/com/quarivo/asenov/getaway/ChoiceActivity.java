/*
 * Screen that shows the activity_choice layout and sends the user on to another activity with a
 * shared-element scene transition. The public View-taking methods use the clicked view as the
 * shared element, so it animates into the next screen. getStatusBarHeight reads the platform's
 * status bar size from system resources.
 */
package com.quarivo.asenov.getaway;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

public class ChoiceActivity extends FragmentActivity {

    private boolean isLocationSet = false;

    private FloatingActionButton mSearchFlightsBtn;
    private FloatingActionButton mInspireFlightsBtn;

    private FrameLayout windowContainer;

    private void changeStatusBar() {

    }

    /**
     * Animates mSearchFlightsBtn into SelectCityActivity. The button's transition name links it to
     * the matching view in the new screen.
     */
    private void startSelectCityActivity() {
        Intent transitionIntent = new Intent(this, SelectCityActivity.class);
        startActivity(transitionIntent,
                ActivityOptionsCompat
                        .makeSceneTransitionAnimation(this, mSearchFlightsBtn, mSearchFlightsBtn.getTransitionName())
                        .toBundle());
    }

    /**
     * Looks up the framework's status_bar_height dimension by name at runtime. getIdentifier
     * returns 0 when the resource is absent, so the method returns 0 instead of throwing.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before findViewById, or the container lookup returns null.
        setContentView(R.layout.activity_choice);

        windowContainer = (FrameLayout) findViewById(R.id.windowContainer);
        changeStatusBar();
    }

    /**
     * The method is public, void and takes one View, which is the shape a layout onClick handler
     * needs. The clicked view's transition name has to match a view in MainActivity for the two to
     * be linked in the animation.
     */
    public void searchFlightSuggestions(View view) {
        Intent transitionIntent = new Intent(this, MainActivity.class);
        startActivity(transitionIntent,
                ActivityOptionsCompat.makeSceneTransitionAnimation(this, view, view.getTransitionName())
                        .toBundle());
    }

    public void selectDestinationCity(View view) {
        Intent transitionIntent = new Intent(this, SelectDestinationCityActivity.class);
        startActivity(transitionIntent,
                ActivityOptionsCompat.makeSceneTransitionAnimation(this, view, view.getTransitionName())
                        .toBundle());
    }
}
