/*
 * Shows one swipeable page per flight suggestion, with the selected page's price in a ticker, its
 * currency symbol beside it and a city picture behind. onCreate reads locale, market, currency and
 * coordinates from the launching intent and decodes the date ranges and initial routes from JSON.
 * It then starts one suggestion request per date range from counterStart on, and each request
 * appends its routes to suggestionsFlights, the list the pager adapter reads. Selecting a page
 * sets mCurrentItem, clears mCurrentImageLoaded and calls updateImage, which applies the fetched
 * bitmap only if that page is still current. The container fades in when the shared-element enter
 * transition ends, and startInitFlghtSearch passes the current route to InitFlightSearchActivity.
 */
package com.quarivo.asenov.getaway;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

public class ShowSuggestionsActivity extends AppCompatActivity implements SuggestionFlightFragment.OnFragmentInteractionListener{

    private ViewPager pager;
    private RelativeLayout mRlSuggestionsContainer;
    private ImageView mBackgroundCityImage;
    private SuggestionFlightsAdapter mAdapter;

    private TickerView priceView;

    /**
     * Index into suggestionsFlights of the page on screen; read by updateImage, the image target
     * and startInitFlghtSearch.
     */
    private int mCurrentItem;
    /**
     * True once the background swap for mCurrentItem has started. Every page change resets it so
     * updateImage loads again, and the target checks it so a second bitmap for the same page is
     * ignored.
     */
    private boolean mCurrentImageLoaded;
    // Picasso holds its targets weakly, so the pending one is kept here until its bitmap arrives.
    private Target mImageTarget;

    private TextView currencySymbolView;

    /**
     * Query defaults. onCreate replaces market, currency, locale and originPlace from the intent,
     * and the request loop overwrites the two partial dates for each range.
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


    /**
     * Holds the initial routes first, then each request's routes appended at the end, so pages
     * that already exist keep their positions.
     */
    private ArrayList<Route> suggestionsFlights = new ArrayList<>();

    private boolean animationInProgress = false;

    /**
     * Fades the view out and sets the new bitmap only when the fade-out ends, so the old picture
     * never vanishes abruptly, then fades the view back in. The flag is set at once rather than
     * after the fades, so a bitmap arriving mid-fade is not applied again.
     */
    private void ImageViewAnimatedChange(ImageView v, Bitmap new_image) {
        final Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        final ImageView v_ = v;
        final Animation anim_in = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        final Bitmap new_image_ = new_image;
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation) {
                v_.setImageBitmap(new_image_);
                anim_in.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) {}
                    @Override public void onAnimationRepeat(Animation animation) {}
                    @Override public void onAnimationEnd(Animation animation) {
                    }
                });
                v_.startAnimation(anim_in);
            }
        });
        v.startAnimation(animation);
        mCurrentImageLoaded = true;
    }

    /**
     * Runs from the enter transition's end, so the container appears only after the shared element
     * has settled.
     */
    private void initViews(){

        /* Fade in the suggestions container */
        Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        animation.setDuration(300);
        mRlSuggestionsContainer.startAnimation(animation);
        mRlSuggestionsContainer.setVisibility(View.VISIBLE);

    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Places the symbol and the ticker relative to each other. When the symbol goes on the left,
     * the symbol is pinned to the parent's left and the price sits to its right; otherwise the
     * price is pinned left and the symbol follows it.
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
     * The inflated change-bounds transition, cut to 250 ms, animates the shared element in. The
     * listener removes itself when the transition ends so that initViews runs for that end only.
     */
    private void setupEnterAnimation() {

        Transition transition = TransitionInflater.from(this)
                .inflateTransition(R.transition.changebounds_accelerated);

        transition.setDuration(250);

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

    /**
     * When going back, the window content fades out over 300 ms.
     */
    private void setupExitAnimation() {
        Fade mReturnTransition = new Fade();
        getWindow().setReturnTransition(mReturnTransition);

        mReturnTransition.setDuration(300);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_show_suggestions);
        getSupportActionBar().hide();

        mCurrentItem = 0;
        mCurrentImageLoaded = false;

        pager = (ViewPager)findViewById(R.id.activity_wizard_media_pager);
        mRlSuggestionsContainer = (RelativeLayout)findViewById(R.id.mRlSuggestionsContainer);
        mBackgroundCityImage = (ImageView)findViewById(R.id.cityBackgroundImage);
        currencySymbolView = (TextView)findViewById(R.id.currencySymbolView);
        priceView = ((TickerView)findViewById(R.id.tickerView));
        priceView.setCharacterList(TickerUtils.getDefaultNumberList());

        // A missing string extra yields null and replaces the default above. Missing coordinates
        // fall back to 0.0.
        locale = getIntent().getStringExtra("locale");
        currency = getIntent().getStringExtra("currency");
        market = getIntent().getStringExtra("market");
        mLatitude = getIntent().getDoubleExtra("latitude", 0.000000);
        mLongitude = getIntent().getDoubleExtra("longitude",0.000000);
        // For example, latitude 42.7 and longitude 23.3 give "42.7, 23.3".
        originPlace = mLatitude+", "+mLongitude;

        String selectedRangesJson = getIntent().getStringExtra("selectedRanges");
        String suggestionsFlightsJson = getIntent().getStringExtra("suggestionFlights");
        final Gson gson = new Gson();

        // TypeToken keeps the generic element type that Gson needs to build typed lists. Both JSON
        // extras must be present, because the decoded lists are used without null checks.
        ArrayList<DateRange> selectedRanges = gson.fromJson(selectedRangesJson,new TypeToken<ArrayList<DateRange>>(){}.getType());
        ArrayList<Route> suggestionFlightsList = gson.fromJson(suggestionsFlightsJson,new TypeToken<ArrayList<Route>>(){}.getType());
        suggestionsFlights.addAll(suggestionFlightsList);

        // With five ranges and no extra, the default is 5/2 = 2, so the loop requests the ranges
        // at indices 2, 3 and 4.
        final int counterStart = getIntent().getIntExtra("counterStart", selectedRanges.size()/2);


        mAdapter = new SuggestionFlightsAdapter(this, getSupportFragmentManager(), suggestionsFlights);
        pager.setAdapter(mAdapter);


        // Request further suggestions for the remaining date ranges
        for (int i = counterStart; i < selectedRanges.size(); i++) {
            DateRange selectedRage = selectedRanges.get(i);
            SkyScannerAPI flights;
            // The shared date fields are overwritten on each pass, but their current values go
            // into each new SkyScannerAPI, so every request carries its own range.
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
                    // The adapter must be told after its list grows, or the pager's page count
                    // falls out of step with the data.
                    suggestionsFlights.addAll(result);
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void onSuccess() {

                }
            });
        }

        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {

                mCurrentItem = position;
                mCurrentImageLoaded = false;

                Route currentRoute = suggestionsFlights.get(mCurrentItem);
                // The minimum price is truncated to an int, so 129.99 becomes "129", which suits
                // the ticker's digit-only character list.
                String priceStr = String.valueOf(((int)currentRoute.getChosenQuote().getMinPrice()));
                if(!isCurrencySetup){
                    setupCurrency(currentRoute.getCurrency());
                }

                if(currentRoute.getCurrency().isSymbolOnLeft()){

                }

                priceView.setText(priceStr);
                // Called after the flag was cleared, so the new page's picture is requested.
                updateImage();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                int next;

                next = pager.getCurrentItem();
                if(next != 0) {
                    final Route nextRouteCurrent =  suggestionsFlights.get(next - 1);
                }
                next= pager.getCurrentItem();
                if(next != pager.getAdapter().getCount()-1){
                    final Route nextRouteNext =  suggestionsFlights.get(next + 1);
                }
            }
        };
        pager.setOnPageChangeListener(pageChangeListener);
        // The first page shows without a page change, so its price, currency and image are set here.
        pageChangeListener.onPageSelected(0);



        /*
         * setup Transitions
         */
        setupEnterAnimation();
        setupExitAnimation();
    }

    /**
     * Serializes the route on the current page to JSON and forwards it with locale, currency,
     * market and coordinates. String.valueOf turns a null field into the text "null".
     */
    public void startInitFlghtSearch(View view){

        Intent i = new Intent(this, InitFlightSearchActivity.class);

        Gson gson = new Gson();
        Route route = suggestionsFlights.get(mCurrentItem);
        String suggestionFlight = gson.toJson(suggestionsFlights.get(mCurrentItem));
        i.putExtra("suggestionFlight", suggestionFlight);
        i.putExtra("locale", String.valueOf(locale));
        i.putExtra("currency", String.valueOf(currency));
        i.putExtra("market", String.valueOf(market));
        i.putExtra("latitude", mLatitude);
        i.putExtra("longitude", mLongitude);

        // the clicked view is used as the shared element of the transition
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, view, view.getTransitionName());

        startActivity(i, options.toBundle());
    }


    /**
     * Returns early when the adapter has an empty URL for the page or the picture is already
     * applied; the URL must not be null. The page index captured at request time is compared with
     * mCurrentItem when the bitmap arrives. If the user moved from page 3 to page 4 before page
     * 3's bitmap loaded, that bitmap is dropped.
     */
    public void updateImage(){

        String url = mAdapter.getCityUrlByPosition(mCurrentItem);
        if (url.equals("") || mCurrentImageLoaded)
            return;
        final int currentItem = mCurrentItem;
        mImageTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // only apply the image if the user is still on the same page
                if(currentItem == mCurrentItem && !mCurrentImageLoaded) {
                    ImageViewAnimatedChange(mBackgroundCityImage, bitmap);
                }
            }

            // On failure nothing changes: the old background stays and the flag stays false, so
            // the next updateImage for this page tries again.
            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        Picasso.with(this)
                .load(url)
                .into(mImageTarget);

    }
}
