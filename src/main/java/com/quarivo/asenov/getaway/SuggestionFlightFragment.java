/*
 * Shows one suggested flight as a page: destination city and country, outbound and inbound dates,
 * the chosen quote's minimum price with its currency symbol, and a warm message. newInstance packs
 * the route as Gson JSON into the argument bundle, along with the image URL and the message.
 * onCreate unpacks them before onCreateView fills the views, so the fragment can be rebuilt from
 * its arguments alone. The host context must implement OnFragmentInteractionListener: onAttach
 * enforces this and onDetach drops the reference.
 */
package com.quarivo.asenov.getaway;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

public class SuggestionFlightFragment extends Fragment {
    private static final String ARG_POSITION = "position";
    private static final String ARG_CURRENT_ROUTE = "currentRoute";
    private static final String ARG_IMAGE_URL = "imageUrl";
    private static final String ARG_WARM_MESSAGE = "warmMessage";

    private boolean isVisible;
    private int mPosition;
    private Route mCurrentRoute;
    private String mImageUrl;
    private String mWarmMessage;
    private ImageView mImageView;

    public SuggestionFlightFragment() {
    }

    /**
     * The route is stored as Gson JSON, and onCreate rebuilds it with Route.class, so the fragment
     * works on a new Route object rather than the caller's.
     */
    public static SuggestionFlightFragment newInstance(int position, Route currentRoute, String imageUrl, String warmMessage) {
        SuggestionFlightFragment fragment = new SuggestionFlightFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        args.putString(ARG_CURRENT_ROUTE, new Gson().toJson(currentRoute));
        args.putString(ARG_IMAGE_URL, imageUrl);
        args.putString(ARG_WARM_MESSAGE, warmMessage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time with a RuntimeException if the host does not implement the
        // listener, instead of failing later at first use.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    private OnFragmentInteractionListener mListener;

    /**
     * Forwards the Uri only while attached, because onDetach clears mListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its default and mCurrentRoute stays null, and
        // onCreateView dereferences it. Instances therefore need to come from newInstance.
        if (getArguments() != null) {
            mPosition = getArguments().getInt(ARG_POSITION);
            String currentRouteJson = getArguments().getString(ARG_CURRENT_ROUTE);
            mCurrentRoute = new Gson().fromJson(currentRouteJson, Route.class);

            mImageUrl = getArguments().getString(ARG_IMAGE_URL);
            mWarmMessage = getArguments().getString(ARG_WARM_MESSAGE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_suggestion_flight, container, false);

        TextView warmMessageView = (TextView)view.findViewById(R.id.warmMessage);
        TextView destinationView = (TextView)view.findViewById(R.id.destination);
        TextView destinationCountryView = (TextView)view.findViewById(R.id.destinationCountry);
        TextView outboundDateView = (TextView)view.findViewById(R.id.outboundDate);
        TextView inboundDateView = (TextView)view.findViewById(R.id.inboundDate);
        TextView priceView = (TextView)view.findViewById(R.id.price);
        TextView currencySymbolView = (TextView)view.findViewById(R.id.currencySymbol);

        mImageView = (ImageView)view.findViewById(R.id.background);

        warmMessageView.setText(mWarmMessage);
        destinationView.setText(mCurrentRoute.getQuoteDestinationCityName());
        destinationCountryView.setText(mCurrentRoute.getQuoteDestinationCountryName());
        outboundDateView.setText(mCurrentRoute.getOutboundDateFromattedString("dd MMM"));
        inboundDateView.setText(mCurrentRoute.getInboundDateFormattedString("dd MMM"));
        // The minimum price is shown through String.valueOf with no number formatting; the
        // currency symbol goes in its own view.
        priceView.setText(String.valueOf(mCurrentRoute.getChosenQuote().getMinPrice()));
        currencySymbolView.setText(mCurrentRoute.getCurrency().getSymbol());

        // ViewCompat.setElevation takes pixels, so 50 means 50 px, not dp.
        ViewCompat.setElevation(view, 50);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference keeps onButtonPressed from calling an activity this fragment has
        // left.
        mListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
