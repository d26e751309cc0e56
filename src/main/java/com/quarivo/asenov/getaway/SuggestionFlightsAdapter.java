/*
 * Supplies one SuggestionFlightFragment page per route, titled by the destination city. Picture
 * URLs come from a cache keyed by city. On a miss it starts a Flickr lookup and returns an empty
 * string for now. When the URL arrives it is cached and the hosting ShowSuggestionsActivity is
 * told to update its image, so the context must be that activity.
 */
package com.quarivo.asenov.getaway;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class SuggestionFlightsAdapter extends FragmentPagerAdapter {
    private Context context;
    private ArrayList<Route> suggestionRoutes;
    FlickrAPI flickrAPI;
    private HashMap<String, String> urls;

    public SuggestionFlightsAdapter(Context context, FragmentManager fragmentManager, ArrayList<Route> suggestionRoutes) {
        super(fragmentManager);
        this.context = context;
        flickrAPI = new FlickrAPI();
        urls = new HashMap<>();
        this.suggestionRoutes = suggestionRoutes;
    }

    /**
     * A cache hit returns the URL. A miss returns an empty string and starts a lookup, and several
     * misses for the same city before the reply each start their own lookup.
     */
    private String getCityUrl(final String cityName) {
        if (urls.containsKey(cityName)) {
            return urls.get(cityName);
        }

        flickrAPI.createCityPictureURL(cityName, new FlickrAPI.Callback<String>() {
            @Override
            public void onResponce(String url) {
                urls.put(cityName, url);
                ((ShowSuggestionsActivity)context).updateImage();
            }
        });

        return "";
    }

    private String getWarmMessage() {
        return "How about a night in";
    }

    /**
     * Lets the activity ask for a page's URL after updateImage is triggered; by then the city is
     * normally cached.
     */
    public String getCityUrlByPosition(int position) {
        return getCityUrl(suggestionRoutes.get(position).getQuoteDestinationCityName());
    }

    @Override
    public int getCount() {
        return suggestionRoutes.size();
    }

    @Override
    public Fragment getItem(int position) {
        Route currentRoute = suggestionRoutes.get(position);
        // The URL baked into the fragment's arguments is whatever the cache holds at this moment,
        // which may be empty.
        return SuggestionFlightFragment.newInstance(position, currentRoute, getCityUrl(currentRoute.getQuoteDestinationCityName()), getWarmMessage());
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return suggestionRoutes.get(position).getQuoteDestinationCityName();
    }
}
