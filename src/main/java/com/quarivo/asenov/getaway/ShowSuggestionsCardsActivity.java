/*
 * Shows flight suggestions as a swipeable card stack, with the price of the current route in a
 * ticker and its currency symbol beside it. onCreate reads the same intent extras, decodes the
 * date ranges and initial routes from JSON, and sets the currency layout and price from the first
 * route. It then requests suggestions for each remaining date range, appending results to
 * suggestionsFlights and refreshing the stack. Each vanished card advances mCurrentItem, which is
 * reduced modulo the list size whenever a route is priced or passed to InitFlightSearchActivity.
 * Pressing back starts the button's color animation before the normal back handling.
 */
package com.quarivo.asenov.getaway;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarivo.asenov.getaway.view.GUIUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huxq17.swipecardsview.SwipeCardsView;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;

import java.util.ArrayList;

public class ShowSuggestionsCardsActivity extends AppCompatActivity {

    private ViewPager pager;
    private RelativeLayout mRlSuggestionsContainer;
    private ImageView mBackgroundCityImage;
    private SuggestionCardAdapter mAdapter;
    private FloatingActionButton searchFlightsBtn;

    private TickerView priceView;

    /**
     * Counts vanished cards and has no upper bound; every reader reduces it modulo
     * suggestionsFlights.size().
     */
    private int mCurrentItem;
    private boolean mCurrentImageLoaded;

    private TextView currencySymbolView;

    /**
     * Query defaults. onCreate replaces market, currency, locale and originPlace, and the loop
     * overwrites the two partial dates for each range.
     */
    private String apiKey = "YOUR_SKYSCANNER_API_KEY";
    private String market = "US";
    private String currency = "USD";
    private String locale = "en-US";
    private String originPlace = "anywhere";
    private String destinationPlace = "anywhere";
    private String outboundPartialDate = "anytime";
    private String inboundPartialDate = "anytime";
    private boolean usingLatLong = true;
    private double mLatitude;
    private double mLongitude;

    private boolean isCurrencySetup = false;


    private ArrayList<Route> suggestionsFlights = new ArrayList<>();

    private boolean animationInProgress = false;
    private SwipeCardsView mCardStack;

    /**
     * Starts GUIUtils' button-background animation with the two color resources and 300 before the
     * window leaves.
     */
    private void animateFabExitColor(){
        GUIUtils.animateFloatingActionButtonBackground(this, searchFlightsBtn, R.color.main_color_A400, R.color.white, 300);
    }

    /**
     * Advances, then prices the route at mCurrentItem % size. With four routes and five vanished
     * cards, index 5 % 4 = 1 is shown. The list must not be empty.
     */
    private void updateSuggestion(){
        mCurrentItem++;
        mCurrentImageLoaded = false;
        setPrice(suggestionsFlights.get(mCurrentItem % suggestionsFlights.size()));
    }

    private void initViews(){

        /* Fade in the suggestions container */
        Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        animation.setDuration(300);
        mRlSuggestionsContainer.startAnimation(animation);
        mRlSuggestionsContainer.setVisibility(View.VISIBLE);

    }

    /**
     * Reaches the inherited back handling; onBackPressed calls it after starting the color
     * animation.
     */
    private void backPressed(){
        super.onBackPressed();
    }

    /**
     * When the symbol goes on the left, it is pinned to the parent's left and the price sits to
     * its right; otherwise the price is pinned left and the symbol follows it.
     */
    private void setupCurrency(Currency currency){
        RelativeLayout.LayoutParams tvParams = (RelativeLayout.LayoutParams)currencySymbolView.getLayoutParams();
        RelativeLayout.LayoutParams tvParams2 = (RelativeLayout.LayoutParams)priceView.getLayoutParams();
        if(currency.isSymbolOnLeft()){
            tvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            tvParams2.addRule(RelativeLayout.RIGHT_OF,R.id.currencySymbolView);
        }else{
            tvParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            tvParams.addRule(RelativeLayout.RIGHT_OF,R.id.tickerView);
        }
        currencySymbolView.setText(currency.getSymbol());
    }

    /**
     * The minimum price is truncated to an int, so 89.5 becomes "89" for the digit-only ticker.
     */
    private void setPrice(Route suggestionRoute){
        String priceStr = String.valueOf(((int)suggestionRoute.getChosenQuote().getMinPrice()));
        priceView.setText(priceStr);
    }


    /**
     * A change-bounds transition with an arc, set to 500 ms, animates the shared element in. Its
     * listener removes itself at the end so that initViews runs once.
     */
    private void setupEnterAnimation() {

        Transition transition = TransitionInflater.from(this)
                .inflateTransition(R.transition.changebounds_with_arc);

        transition.setDuration(500);

        getWindow().setSharedElementEnterTransition(transition);

        transition.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {

            }

            @Override
            public void onTransitionEnd(Transition transition) {
                transition.removeListener(this);
                initViews();
            }

            @Override
            public void onTransitionCancel(Transition transition) {

            }

            @Override
            public void onTransitionPause(Transition transition) {

            }

            @Override
            public void onTransitionResume(Transition transition) {

            }
        });
    }

    private void setupExitAnimation() {
        Fade mReturnTransition = new Fade();
        getWindow().setReturnTransition(mReturnTransition);

        mReturnTransition.setDuration(300);
    }

    /**
     * The color animation starts first, then the default back handling runs, which plays the 300
     * ms fade return transition.
     */
    @Override
    public void onBackPressed() {
        animateFabExitColor();
        backPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_show_suggestions_cards);
        getSupportActionBar().hide();

        mCurrentItem = 0;
        mCurrentImageLoaded = false;

        pager = (ViewPager)findViewById(R.id.activity_wizard_media_pager);
        searchFlightsBtn = (FloatingActionButton) findViewById(R.id.searchFlightsBtn);
        mRlSuggestionsContainer = (RelativeLayout)findViewById(R.id.mRlSuggestionsContainer);
        mBackgroundCityImage = (ImageView)findViewById(R.id.cityBackgroundImage);
        currencySymbolView = (TextView)findViewById(R.id.currencySymbolView);
        priceView = ((TickerView)findViewById(R.id.tickerView));
        priceView.setCharacterList(TickerUtils.getDefaultNumberList());

        // Missing string extras give null, and missing coordinates give 0.0. originPlace becomes
        // "lat, long", for example "42.7, 23.3".
        locale = getIntent().getStringExtra("locale");
        currency = getIntent().getStringExtra("currency");
        market = getIntent().getStringExtra("market");
        mLatitude = getIntent().getDoubleExtra("latitude", 0.000000);
        mLongitude = getIntent().getDoubleExtra("longitude",0.000000);
        originPlace = mLatitude+", "+mLongitude;

        String selectedRangesJson = getIntent().getStringExtra("selectedRanges");
        String suggestionsFlightsJson = getIntent().getStringExtra("suggestionFlights");
        final Gson gson = new Gson();

        // Both JSON extras must be present, because the decoded lists are used without null
        // checks.
        ArrayList<DateRange> selectedRanges = gson.fromJson(selectedRangesJson,new TypeToken<ArrayList<DateRange>>(){}.getType());
        ArrayList<Route> suggestionFlightsList = gson.fromJson(suggestionsFlightsJson,new TypeToken<ArrayList<Route>>(){}.getType());
        suggestionsFlights.addAll(suggestionFlightsList);

        // With five ranges and no extra, the default is 2, so ranges 2, 3 and 4 are requested
        // below.
        final int counterStart = getIntent().getIntExtra("counterStart", selectedRanges.size()/2);
        mCardStack = (SwipeCardsView) findViewById(R.id.container);
        // A tap on any card opens the search for the route at mCurrentItem, with searchFlightsBtn
        // as the view.
        mCardStack.setCardsSlideListener(new SwipeCardsView.CardsSlideListener() {
            @Override
            public void onShow(int index) {

            }

            @Override
            public void onItemClick(View cardImageView, int index) {
                startInitFlghtSearch(searchFlightsBtn);
            }

            @Override
            public void onCardVanish(int index, SwipeCardsView.SlideType type) {
                // A swipe in either direction advances to the next route's price.
                updateSuggestion();
                switch (type) {
                    case LEFT:
                        break;
                    case RIGHT:
                        break;
                }

            }
        });

        mAdapter = new SuggestionCardAdapter(this, suggestionsFlights);
        mCardStack.setAdapter(mAdapter);
        // The first route fixes the currency layout once; later routes only change the price. The
        // list must contain at least one route.
        Route currentRoute = suggestionsFlights.get(0);
        setupCurrency(currentRoute.getCurrency());
        setPrice(currentRoute);


        // Request further suggestions for the remaining date ranges
        for (int i = counterStart; i < selectedRanges.size(); i++) {
            DateRange selectedRage = selectedRanges.get(i);
            SkyScannerAPI flights;
            // The current date values are passed into each new SkyScannerAPI, so every request
            // keeps its own range even though the fields are overwritten.
            outboundPartialDate = selectedRage.getStartDateFormattedStr();
            inboundPartialDate = selectedRage.getEndDateFormattedStr();

            flights = new SkyScannerAPI(apiKey, market, currency, locale, originPlace, "latlong",
                    destinationPlace, "", outboundPartialDate, inboundPartialDate, usingLatLong);


            flights.initSuggestions(new SkyScannerAPI.Callback<ArrayList<Route>>() {
                @Override
                public void onResponsePending(ArrayList<Route> result) {

                }

                @Override
                public void onResponseComplete(ArrayList<Route> result) {
                    suggestionsFlights.addAll(result);
                    // The stack is shown again from the card on screen, which mCurrentItem counts.
                    mCardStack.notifyDatasetChanged(mCurrentItem);
                }

                @Override
                public void onSuccess() {

                }
            });
        }



        /*
         * setup Transitions
         */
        setupEnterAnimation();
        setupExitAnimation();
    }

    public void startInitFlghtSearch(View view){

        Intent i = new Intent(this, InitFlightSearchActivity.class);

        Gson gson = new Gson();
        // Uses the same modulo as updateSuggestion, so the route forwarded is the one whose price
        // is shown. String.valueOf below sends a null field as the text "null".
        String suggestionFlight = gson.toJson(suggestionsFlights.get(mCurrentItem % suggestionsFlights.size()));
        i.putExtra("suggestionFlight", suggestionFlight);
        i.putExtra("locale", String.valueOf(locale));
        i.putExtra("currency", String.valueOf(currency));
        i.putExtra("market", String.valueOf(market));
        i.putExtra("latitude", mLatitude);
        i.putExtra("longitude", mLongitude);

        startActivity(i);
    }
}
