/*
 * Lists price quotes for a search and keeps them updated. onCreate reads the quotes, a serialized
 * SkyScannerAPI, a date range and place names from intent extras, then fills a header. It sorts
 * the quotes and hands that list to a FlightPricesAdapter wrapped in an AlphaAnimatorAdapter.
 * pollPrices then asks the API for session responses. Each pending response refills the same list
 * and re-sorts it, and success ends the progress animation, changes the heading and turns off the
 * adapter footer. Tapping a card opens ShowFlightActivity with that quote as JSON.
 */
package com.quarivo.asenov.getaway;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vlad1m1r.lemniscate.BernoullisProgressView;

import it.gmariotti.recyclerview.adapter.AlphaAnimatorAdapter;

import java.util.ArrayList;
import java.util.Collections;

public class ShowFlightPricesActivity extends AppCompatActivity {
    /**
     * This exact list instance is given to the adapter in onCreate and is later refilled in place
     * by onResponsePending.
     */
    private ArrayList<Quote> mQuotes;
    private FlightPricesAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private String originPlace, destinationPlace;
    private DateRange selectedDateRange;
    private SkyScannerAPI mSkyScannerApi;

    private TextView originCity, destinationCity;
    private TextView resultsNumber;
    private BernoullisProgressView resultsProgress;
    private TextView departureDate, arrivalDate;

    private int visibleItemCount, totalItemCount, pastVisiblesItems;
    private boolean loading = true;

    /**
     * Position is used as an index into mQuotes, so it must match the adapter's ordering of that
     * list.
     */
    public interface OnItemTouchListener {
        public void onCardViewTap(View v, int position);
        public void onCheckboxClick(View v, int position);
    }

    private void pollPrices() {
        // Of the three callbacks, only onSuccess and onResponsePending act here;
        // onResponseComplete is left empty.
        mSkyScannerApi.getSessionResponse(true, new SkyScannerAPI.Callback<ArrayList<Quote>>() {

            @Override
            public void onSuccess() {
                /* Disable 'Loading...' progress bar */
                ObjectAnimator animation = ObjectAnimator.ofFloat(resultsProgress, "lineLength", resultsProgress.getLineLength(), 1f);
                animation.setDuration(500);
                animation.start();
                // Adding the listener right after start still catches the end, which fires on a
                // later frame.
                animation.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {}

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Fixing both bounds at 1 keeps the view at the length the animation just
                        // reached.
                        resultsProgress.setLineMaxLength(1f);
                        resultsProgress.setLineMinLength(1f);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {}

                    @Override
                    public void onAnimationRepeat(Animator animation) {}
                });

                /* Change results text */
                resultsNumber.setText("Cheapest tickets found");

                /* Disable loading (spinner) UI */
                mAdapter.enableFooter(false);
                // Called on the inner adapter, which the AlphaAnimatorAdapter wraps.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onResponsePending(ArrayList<Quote> response) {
                // Clearing and refilling, rather than assigning a new list, keeps the instance the
                // adapter was built with.
                mQuotes.clear();
                mQuotes.addAll(response);
                // Uses Quote's natural ordering, the same ordering as in onCreate, so refreshed
                // results line up with the first list.
                Collections.sort(mQuotes);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onResponseComplete(ArrayList<Quote> response) {}
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_flight_prices);

        getSupportActionBar().hide();

        // Keys must match the extras set by the screen that starts this one; "quote" is then
        // passed on to ShowFlightActivity.
        String serializedQuotes = getIntent().getStringExtra("quotes");
        String serializedApi = getIntent().getStringExtra("skyScannerApi");
        String serializedDateRange = getIntent().getStringExtra("selectedDaterange");
        originPlace = getIntent().getStringExtra("origin");
        destinationPlace = getIntent().getStringExtra("destination");
        boolean isRoundTrip = getIntent().getBooleanExtra("isRoundTrip", false);
        Gson gson = new Gson();

        mQuotes = gson.fromJson(serializedQuotes, new TypeToken<ArrayList<Quote>>() {}.getType());
        // Requires Quote to be Comparable.
        Collections.sort(mQuotes);

        // The API object is rebuilt from JSON, so pollPrices works only from the fields that were
        // serialized.
        mSkyScannerApi = gson.fromJson(serializedApi, new TypeToken<SkyScannerAPI>() {}.getType());
        selectedDateRange = gson.fromJson(serializedDateRange, new TypeToken<DateRange>() {}.getType());

        originCity = (TextView) findViewById(R.id.departureCity);
        destinationCity = (TextView) findViewById(R.id.arrivalCity);

        departureDate = (TextView) findViewById(R.id.outboundDepartureDate);
        arrivalDate = (TextView) findViewById(R.id.outboundArrivalDate);
        resultsNumber = (TextView) findViewById(R.id.resultsNum);
        resultsProgress = (BernoullisProgressView) findViewById(R.id.resultsProgress);

        // Dates use "dd MMM", e.g. "05 Mar".
        departureDate.setText(selectedDateRange.getStartDateFormattedStr("dd MMM"));
        if (isRoundTrip) {
            arrivalDate.setText(selectedDateRange.getEndDateFormattedStr("dd MMM"));
        } else {
            // INVISIBLE rather than GONE keeps the slot, so the header layout does not shift for
            // one-way trips.
            arrivalDate.setVisibility(View.INVISIBLE);
        }

        originCity.setText(originPlace);
        destinationCity.setText(destinationPlace);

        OnItemTouchListener onTouchListener = new OnItemTouchListener() {

            @Override
            public void onCardViewTap(View v, int position) {
                Intent i = new Intent(ShowFlightPricesActivity.this, ShowFlightActivity.class);
                Quote selectedQuote = mQuotes.get(position);
                String serializedQuote = new Gson().toJson(selectedQuote);
                ImageView outboundCarrierIcon = (ImageView) v.findViewById(R.id.outboundIcon);
                ImageView inboundCarrierIcon = (ImageView) v.findViewById(R.id.inboundIcon);
                i.putExtra("quote", serializedQuote);

                // Both carrier icons become shared elements, each under its own transition name,
                // so the scene animation is used only when the quote has an inbound leg.
                if (selectedQuote.isRoundTrip()) {
                    /* Pairs of shared resources */
                    Pair<View, String> p1 = Pair.create((View) outboundCarrierIcon, outboundCarrierIcon.getTransitionName());
                    Pair<View, String> p2 = Pair.create((View) inboundCarrierIcon, inboundCarrierIcon.getTransitionName());

                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(ShowFlightPricesActivity.this, p1, p2);
                    startActivity(i, options.toBundle());
                } else {
                    startActivity(i);
                }
            }

            @Override
            public void onCheckboxClick(View v, int position) {
                return;
            }
        };
        // The listener is passed into the adapter, which calls it with the tapped row view and its
        // position.
        mAdapter = new FlightPricesAdapter(this, mQuotes, onTouchListener);

        /* Recyclerview setup */
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // The wrapper is what the RecyclerView sees; data changes are still signalled on mAdapter.
        AlphaAnimatorAdapter alphaAdapter = new AlphaAnimatorAdapter(mAdapter, mRecyclerView);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(alphaAdapter);

        // Runs last because its callbacks use the adapter, the list and the header views set up
        // above.
        pollPrices();
    }
}
