/*
 * Shows flight route suggestions as a swipeable card stack, with the current route's lowest price
 * animated in a ticker view, and fetches more suggestions in the background. onCreate reads the
 * locale, currency, market, coordinates, date ranges and initial routes (as JSON) from the
 * launching intent. It builds the card adapter over the shared suggestionsFlights list and starts
 * one SkyScannerAPI request per date range from counterStart onward, appending each completed
 * response to that list. Left, right and top card exits advance mCurrentItem through
 * updateSuggestion, and startInitFlghtSearch passes the route at that index on to
 * InitFlightSearchActivity.
 */
package com.quarivo.asenov.getaway;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;

import in.obvetix.swipecardlib.SwipeCardView;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ShowSuggestionsCardsActivityBackup extends AppCompatActivity {
    private ViewPager pager;

    private boolean mCurrentImageLoaded;
    private ImageView mBackgroundCityImage;
    private TextView currencySymbolView;
    private TickerView priceView;

    private FloatingActionButton searchFlightsBtn;
    private RelativeLayout mRlSuggestionsContainer;

    /**
     * Request parameters for SkyScannerAPI: onCreate overwrites locale, currency and market from
     * the intent, replaces originPlace with a coordinate string, and reassigns both partial dates
     * once per date range.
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
    private boolean isCurrencySetup = false;

    private double mLatitude;
    private double mLongitude;

    /**
     * Index into suggestionsFlights of the card whose price is shown and which
     * startInitFlghtSearch sends; starts at 0 and grows by one per counted swipe.
     */
    private int mCurrentItem;

    private SwipeCardView mCardStack;
    private SuggestionCardAdapterBackup mAdapter;
    /**
     * Both the adapter and the API callbacks use this one list instance, so appended routes reach
     * the card stack after notifyDataSetChanged.
     */
    private ArrayList<Route> suggestionsFlights = new ArrayList<>();
    private boolean animationInProgress = false;


    /**
     * Called only when the shared-element enter transition ends, so the suggestions container
     * fades in over 300 ms after the moving element has settled.
     */
    private void initViews(){
        Animation fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        fadeIn.setDuration(300);
        mRlSuggestionsContainer.startAnimation(fadeIn);

        mRlSuggestionsContainer.setVisibility(View.VISIBLE);
    }

    private void setPrice(Route routeFlight){
        // The cast to int drops the fractional part, so 149.99 becomes "149"; the ticker therefore
        // receives only digits, matching the number character list set in onCreate.
        String priceNumber = String.valueOf((int)routeFlight.getChosenQuote().getMinPrice());

        priceView.setText(priceNumber);
    }

    /**
     * Orders symbol and price with RelativeLayout rules: a left-side symbol is pinned to the
     * parent's left with the price to its right, otherwise the price is pinned left and the symbol
     * follows it. Rules are added to the views' existing layout params, and onCreate calls this
     * once with the first route's currency.
     */
    private void setupCurrency(Currency currency){
        RelativeLayout.LayoutParams currencyLayoutParams = (RelativeLayout.LayoutParams)currencySymbolView.getLayoutParams();
        RelativeLayout.LayoutParams priceLayoutParams = (RelativeLayout.LayoutParams)priceView.getLayoutParams();

        if(currency.isSymbolOnLeft()){
            currencyLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            priceLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.currencySymbolView);
        }
        else{
            priceLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            currencyLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.tickerView);
        }

        currencySymbolView.setText(currency.getSymbol());

    }

    private void setupEnterAnimation(){
        // The arc-shaped bounds change runs for 500 ms as the shared element enters.
        Transition transition = TransitionInflater.from(this).inflateTransition(R.transition.changebounds_with_arc);
        transition.setDuration(500);
        getWindow().setSharedElementEnterTransition(transition);

        transition.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {

            }

            @Override
            public void onTransitionEnd(Transition transition) {
                // Removing the listener first keeps initViews from running again if this
                // transition instance plays another time.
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

    private void setupExitAnimation(){
        // A 300 ms fade is used when the activity returns.
        Fade fade = new Fade();
        getWindow().setReturnTransition(fade);
        fade.setDuration(300);
    }

    private void updateSuggestion(){
        // The index is advanced before it is checked. With three routes, the third counted swipe
        // sets it to 3, which fails the size check, so the price shows "0" and the search button
        // is disabled.
        mCurrentItem++;
        mCurrentImageLoaded = false;

        if (mCurrentItem < suggestionsFlights.size()) {
            Route route = suggestionsFlights.get(mCurrentItem);
            setPrice(route);
        }
        else{

            // The click listener is replaced by one that does nothing, and the button is made
            // unclickable and tinted grey.
            searchFlightsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            searchFlightsBtn.setClickable(false);
            searchFlightsBtn.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(ShowSuggestionsCardsActivityBackup.this, R.color.main_color_grey_400)));
            priceView.setText("0");
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_show_suggestions_cards);
        getSupportActionBar().hide();


        mCurrentItem = 0;
        mCurrentImageLoaded = false;

        pager = (ViewPager) findViewById(R.id.activity_wizard_media_pager);
        searchFlightsBtn = (FloatingActionButton)findViewById(R.id.searchFlightsBtn);
        mRlSuggestionsContainer = (RelativeLayout) findViewById(R.id.mRlSuggestionsContainer);
        mBackgroundCityImage = (ImageView) findViewById(R.id.cityBackgroundImage);
        currencySymbolView = (TextView)findViewById(R.id.currencySymbolView);
        priceView = (TickerView) findViewById(R.id.tickerView);
        // The default number list lets the ticker animate digit by digit between prices.
        priceView.setCharacterList(TickerUtils.getDefaultNumberList());

        locale = getIntent().getStringExtra("locale");
        currency = getIntent().getStringExtra("currency");
        market = getIntent().getStringExtra("market");
        mLatitude = getIntent().getDoubleExtra("latitude",0.0);
        mLongitude = getIntent().getDoubleExtra("longitude",0.0);
        // Builds "latitude, longitude" text, e.g. 42.69 and 23.32 give "42.69, 23.32". It is
        // passed to each request alongside the "latlong" place type.
        originPlace = "" + mLatitude + ", " + mLongitude + "" ;

        String selectedRangesString = getIntent().getStringExtra("selectedRanges");
        String suggestionsFlightsString = getIntent().getStringExtra("suggestionFlights");


        Gson gson = new Gson();

        // Generic types are erased at runtime, so the TypeToken gives Gson the full
        // ArrayList<DateRange> type to build the right element class.
        Type type = new TypeToken<ArrayList<DateRange>>() {}.getType();
        ArrayList<DateRange> selectedRanges = gson.fromJson(selectedRangesString, type);


        type = new TypeToken<ArrayList<Route>>() {}.getType();
        ArrayList<Route> initSuggestionsFlights = gson.fromJson(suggestionsFlightsString, type);

        // Copies the routes into the field list rather than replacing it, keeping the instance the
        // adapter will share.
        suggestionsFlights.addAll(initSuggestionsFlights);
        // Defaults to half the number of ranges using integer division: 5 ranges give 2, so the
        // loop below queries ranges 2, 3 and 4.
        int counterStart = getIntent().getIntExtra("counterStart", selectedRanges.size()/2);


        mCardStack = (SwipeCardView) findViewById(R.id.container);

        mAdapter = new SuggestionCardAdapterBackup(ShowSuggestionsCardsActivityBackup.this, suggestionsFlights);
        mCardStack.setAdapter(mAdapter);

        // Only left, right and top exits advance the current suggestion.
        mCardStack.setFlingListener(new SwipeCardView.OnCardFlingListener() {
            @Override
            public void onCardExitLeft(Object dataObject) {
                Log.i("BRUH", "Left Exit");
                updateSuggestion();

            }

            @Override
            public void onCardExitRight(Object dataObject) {
                Log.i("BRUH", "Right Exit");
                updateSuggestion();

            }


            @Override
            public void onCardExitTop(Object dataObject) {
                Log.i("BRUH", "Top Exit");
                updateSuggestion();

            }

            @Override
            public void onCardExitBottom(Object dataObject) {
                Log.i("BRUH", "Bottom Exit");

            }

            @Override
            public void onAdapterAboutToEmpty(int itemsInAdapter) {
                Log.i("BRUH", "Adater to be empty");
            }

            @Override
            public void onScroll(float scrollProgressPercent) {
                Log.i("BRUH", "Scroll");
            }
        });

        // The initial route list must hold at least one route, or get(0) throws; its first route
        // sets the currency layout and the starting price.
        Route bestRouteFlight = suggestionsFlights.get(0);
        setupCurrency(bestRouteFlight.getCurrency());
        setPrice(bestRouteFlight);
        // Each iteration creates a separate request with that range's dates. After the loop, the
        // date fields hold the last range's dates.
        for(int i = counterStart; i < selectedRanges.size(); i++){

            final DateRange selectedRange = selectedRanges.get(i);
            outboundPartialDate = selectedRange.getStartDateFormattedStr();
            inboundPartialDate = selectedRange.getEndDateFormattedStr();

            SkyScannerAPI routesFlights = new SkyScannerAPI(apiKey, market, currency, locale, originPlace, "latlong",
                    destinationPlace, "", outboundPartialDate, inboundPartialDate, usingLatLong);

            routesFlights.initSuggestions(new SkyScannerAPI.Callback<ArrayList<Route>>() {
                @Override
                public void onResponsePending(ArrayList<Route> response) {


                }

                @Override
                public void onResponseComplete(ArrayList<Route> response) {

                    // Results are appended to the same list the card adapter was built on, so they
                    // come after the routes already passed in; the stack is told of them.
                    suggestionsFlights.addAll(response);
                    mAdapter.notifyDataSetChanged();

                }

                @Override
                public void onSuccess() {
                }
            });
        }


        // Both window transitions are set up at the end of onCreate.
        setupEnterAnimation();
        setupExitAnimation();
    }


    /**
     * Its public single-View signature matches the form used for layout onClick handlers. The
     * clicked view becomes the shared element, matched by its transition name.
     */
    public void startInitFlghtSearch(View view) {
        Intent intent = new Intent(ShowSuggestionsCardsActivityBackup.this, InitFlightSearchActivity.class);


        Gson gson = new Gson();
        Route route = suggestionsFlights.get(mCurrentItem);


        // The route at the current index is sent to the next screen as JSON.
        String suggestionFlightStr = gson.toJson(suggestionsFlights.get(mCurrentItem));

        intent.putExtra("suggestionFlight", suggestionFlightStr);
        // String.valueOf turns a missing value into the text "null", so these extras are always
        // strings.
        intent.putExtra("locale", String.valueOf(locale));
        intent.putExtra("currency", String.valueOf(currency));
        intent.putExtra("market", String.valueOf(market));
        intent.putExtra("latitude", mLatitude);
        intent.putExtra("longitude", mLongitude);


        // The scene transition animation bundle carries the shared element into
        // InitFlightSearchActivity.
        startActivity(intent,
                ActivityOptionsCompat.makeSceneTransitionAnimation(ShowSuggestionsCardsActivityBackup.this, view, view.getTransitionName()).toBundle());

    }

}
