/*
 * Shows one flight quote that arrives as JSON in the "quote" intent extra. onCreate parses it with
 * Gson, binds the header views and four preset itinerary rows per direction, hides every row, then
 * calls displayQuote. displayQuote fills the outbound card, fills the inbound card only for round
 * trips, and shows the price. Each leg's segments are written into rows in order, and a row
 * becomes visible again only once it is filled. openDeeplinkUrl hands the quote's deeplink URL to
 * whatever activity handles ACTION_VIEW.
 */
package com.quarivo.asenov.getaway;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class ShowFlightActivity extends AppCompatActivity {
    /**
     * Four preset rows per direction, looked up by position through getOutboundItenaryLayout and
     * getInboundItenaryLayout.
     */
    private LinearLayout mOutboundItenaryLayout1,
            mOutboundItenaryLayout2,
            mOutboundItenaryLayout3,
            mOutboundItenaryLayout4,
            mInboundItenaryLayout1,
            mInboundItenaryLayout2,
            mInboundItenaryLayout3,
            mInboundItenaryLayout4;
    /**
     * Set in onCreate before displayQuote runs; every display method and openDeeplinkUrl read it.
     */
    private Quote mQuote;
    private TextView outboundCity, outboundDate, outboundCarrier, inboundCity, inboundDate, inboundCarrier;
    private CardView inboundCard;
    private TextView mPrice;
    private TextView mCurrencySymbolView;

    /**
     * Header shows the inbound leg's origin city, its date as e.g. "Mar 05", and only the first
     * carrier, so the leg needs at least one carrier.
     */
    private void displayInboundHeaders() {
        inboundCity.setText(mQuote.getInboundLeg().getOrigin().getCityName());
        inboundDate.setText(mQuote.getInboundLeg().getOutboundDateStr("MMM dd"));
        inboundCarrier.setText(mQuote.getInboundLeg().getCarriers().get(0).getName());
    }

    private void displayInboundSegments() {
        // i numbers the segments so the first goes into row 1, the second into row 2, and so on.
        int i = 0;
        for (Segment segment : mQuote.getInboundLeg().getSegments()) {
            LinearLayout itenaryLayout = getInboundItenaryLayout(i++);
            TextView departureDate = (TextView) itenaryLayout.findViewById(R.id.departureDate);
            TextView duration = (TextView) itenaryLayout.findViewById(R.id.duration);
            TextView arrivalDate = (TextView) itenaryLayout.findViewById(R.id.arrivalDate);
            TextView destinationCity = (TextView) itenaryLayout.findViewById(R.id.destinationCity);
            TextView originCity = (TextView) itenaryLayout.findViewById(R.id.originCity);

            // Times use 24-hour "HH:mm", e.g. 14:05; the duration is in minutes and is turned into
            // text by getDurationString.
            departureDate.setText(segment.getDepartureDateStr("HH:mm"));
            duration.setText(getDurationString(segment.getDuration()));
            arrivalDate.setText(segment.getArrivalDateStr("HH:mm"));
            destinationCity.setText(segment.getDestination().getCityName());
            originCity.setText(segment.getOrigin().getCityName());
            // Rows were hidden in onCreate, so a leg with two segments leaves rows 3 and 4 gone.
            itenaryLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same header layout as displayInboundHeaders, filled from the outbound leg.
     */
    private void displayOutboundHeaders() {
        outboundCity.setText(mQuote.getOutboundLeg().getOrigin().getCityName());
        outboundDate.setText(mQuote.getOutboundLeg().getOutboundDateStr("MMM dd"));
        outboundCarrier.setText(mQuote.getOutboundLeg().getCarriers().get(0).getName());
    }

    private void displayOutboundSegments() {
        // Same row filling as displayInboundSegments, using the outbound leg and the outbound
        // rows.
        int i = 0;
        for (Segment segment : mQuote.getOutboundLeg().getSegments()) {
            LinearLayout itenaryLayout = getOutboundItenaryLayout(i++);
            TextView departureDate = (TextView) itenaryLayout.findViewById(R.id.departureDate);
            TextView duration = (TextView) itenaryLayout.findViewById(R.id.duration);
            TextView arrivalDate = (TextView) itenaryLayout.findViewById(R.id.arrivalDate);
            TextView destinationCity = (TextView) itenaryLayout.findViewById(R.id.destinationCity);
            TextView originCity = (TextView) itenaryLayout.findViewById(R.id.originCity);

            departureDate.setText(segment.getDepartureDateStr("HH:mm"));
            duration.setText(getDurationString(segment.getDuration()));
            arrivalDate.setText(segment.getArrivalDateStr("HH:mm"));
            destinationCity.setText(segment.getDestination().getCityName());
            originCity.setText(segment.getOrigin().getCityName());
            itenaryLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Places the currency symbol on the correct side of the amount by adding RelativeLayout rules
     * to the views' existing layout params.
     */
    private void displayPrice() {
        Currency currency = mQuote.getCurrency();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mCurrencySymbolView.getLayoutParams();
        RelativeLayout.LayoutParams priceParams = (RelativeLayout.LayoutParams) mPrice.getLayoutParams();

        // Symbol on the left: the symbol is pinned to the parent's left and the price sits right
        // of it, giving e.g. "$120". Otherwise the price is pinned left and the symbol follows it,
        // giving "120€".
        if (currency.isSymbolOnLeft()) {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            priceParams.addRule(RelativeLayout.RIGHT_OF, R.id.currencySymbolView);
        }
        else {
            priceParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.RIGHT_OF, R.id.price);
        }
        mCurrencySymbolView.setText(currency.getSymbol());
        // The (int) cast drops any fraction, so 123.9 is shown as 123.
        mPrice.setText(String.valueOf((int)mQuote.getMinPrice()));
    }

    /**
     * The outbound part is always drawn. For a one-way quote the inbound card is set to GONE so it
     * takes no space.
     */
    private void displayQuote() {
        displayOutboundHeaders();
        displayOutboundSegments();

        if (mQuote.isRoundTrip()) {
            displayInboundHeaders();
            displayInboundSegments();
        }
        else {
            inboundCard.setVisibility(View.GONE);
        }

        displayPrice();
    }

    /**
     * Splits a minute count into hours and remaining minutes. 135 gives 2 and 15, so "2h 15min".
     * 45 gives 0 hours, so just "45min". 120 gives "2h 0min".
     */
    private String getDurationString(int totalDuration) {
        int hours = totalDuration / 60;
        int minutes = totalDuration - (hours * 60);

        if (hours > 0) {
            return String.format("%dh %dmin", hours, minutes);
        }
        return String.format("%dmin", minutes);
    }

    /**
     * Maps 0 to 3 onto rows 1 to 4. Any other index returns row 4.
     */
    private LinearLayout getInboundItenaryLayout(int i) {
        switch (i) {
            case 0:
                return mInboundItenaryLayout1;
            case 1:
                return mInboundItenaryLayout2;
            case 2:
                return mInboundItenaryLayout3;
            case 3:
                return mInboundItenaryLayout4;
         }

        return mInboundItenaryLayout4;
    }

    private LinearLayout getOutboundItenaryLayout(int i) {
        switch (i) {
            case 0:
                return mOutboundItenaryLayout1;
            case 1:
                return mOutboundItenaryLayout2;
            case 2:
                return mOutboundItenaryLayout3;
            case 3:
                return mOutboundItenaryLayout4;
        }

        return mOutboundItenaryLayout4;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_flight);
        // Assumes the theme supplies a support action bar; getSupportActionBar would otherwise
        // return null.
        getSupportActionBar().hide();

        // This JSON is written by ShowFlightPricesActivity when a card is tapped, using
        // Gson.toJson on the chosen Quote.
        String serializedQuote = getIntent().getStringExtra("quote");

        mQuote = new Gson().fromJson(serializedQuote, new TypeToken<Quote>() {}.getType());
        inboundCard = (CardView) findViewById(R.id.inboundCard);

        /* Outbound */
        outboundCity    = (TextView) findViewById(R.id.outboundCity);
        outboundDate    = (TextView) findViewById(R.id.outboundDate);
        outboundCarrier = (TextView) findViewById(R.id.outboundCarrier);
        mOutboundItenaryLayout1 = (LinearLayout) findViewById(R.id.outboundItenary1);
        mOutboundItenaryLayout2 = (LinearLayout) findViewById(R.id.outboundItenary2);
        mOutboundItenaryLayout3 = (LinearLayout) findViewById(R.id.outboundItenary3);
        mOutboundItenaryLayout4 = (LinearLayout) findViewById(R.id.outboundItenary4);

        /* Inbound */
        inboundCity     = (TextView) findViewById(R.id.inboundCity);
        inboundDate     = (TextView) findViewById(R.id.inboundDate);
        inboundCarrier  = (TextView) findViewById(R.id.inboundCarrier);
        mInboundItenaryLayout1 = (LinearLayout) findViewById(R.id.inboundItenary1);
        mInboundItenaryLayout2 = (LinearLayout) findViewById(R.id.inboundItenary2);
        mInboundItenaryLayout3 = (LinearLayout) findViewById(R.id.inboundItenary3);
        mInboundItenaryLayout4 = (LinearLayout) findViewById(R.id.inboundItenary4);

        /* Price */
        mPrice = (TextView) findViewById(R.id.price);
        mCurrencySymbolView = (TextView) findViewById(R.id.currencySymbolView);

        // All rows start hidden, so only rows for real segments appear once displayQuote shows
        // them.
        mOutboundItenaryLayout1.setVisibility(View.GONE);
        mOutboundItenaryLayout2.setVisibility(View.GONE);
        mOutboundItenaryLayout3.setVisibility(View.GONE);
        mOutboundItenaryLayout4.setVisibility(View.GONE);
        mInboundItenaryLayout1.setVisibility(View.GONE);
        mInboundItenaryLayout2.setVisibility(View.GONE);
        mInboundItenaryLayout3.setVisibility(View.GONE);
        mInboundItenaryLayout4.setVisibility(View.GONE);


        // Must come after every findViewById above, because the display methods write into these
        // fields.
        displayQuote();
    }

    /**
     * Takes a View so it fits the click-handler shape. startActivity throws
     * ActivityNotFoundException if nothing can open the URL.
     */
    public void openDeeplinkUrl(View v) {
        String url = mQuote.getDeeplinkUrl();
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }
}
