/*
 * Feeds a swipeable card stack with flight suggestions and loops over the route list without end.
 * The card view calls onBindData with a position that keeps growing, and modulo folds each
 * position onto a route. Each card gets a warm message picked at random once and then kept for
 * that position, plus the route's city, country and dates. The background image goes through
 * updateImage, which shares a city-to-URL cache with the Flickr lookup callback. Once a city's URL
 * has arrived, later cards for that city load it straight from the cache.
 */
package com.quarivo.asenov.getaway;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.huxq17.swipecardsview.BaseCardAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class SuggestionCardAdapter extends BaseCardAdapter<Route> {
    private Context context;
    private ArrayList<Route> suggestionRoutes;
    private ArrayList<Boolean> imageLoaded;
    private ArrayList<String> messages;
    FlickrAPI flickrAPI = new FlickrAPI();
    /**
     * Picture URL per city name. Lookup callbacks fill it and updateImage reads it, and a city
     * that is missing here starts a new lookup.
     */
    private HashMap<String, String> urls = new HashMap<>();
    /**
     * Warm message per card position, so a card keeps the same text when it is bound again. It
     * gains one entry for each new position that gets bound.
     */
    private HashMap<Integer, String> warmMessages = new HashMap<>();

    public SuggestionCardAdapter(Context context, ArrayList<Route> suggestionRoutes) {
        this.suggestionRoutes = suggestionRoutes;
        this.context = context;

        imageLoaded = new ArrayList<>();
        for (int i = 0; i < this.suggestionRoutes.size(); i++ ) {
            imageLoaded.add(false);
        }

        // Templates that each hold one %s for the city name; getWarmMessage picks one of them.
        messages = new ArrayList<String>() {{
            add("How about a night in %s?");
            add("I can't. I'll be in %s!");
            add("%s sounds great!");
            add("You can't go wrong by going to %s...");
            add("%s, here we come!");
            add("Experience %s");
            add("New memories in %s");
        }};
    }

    /**
     * Picks a template uniformly and substitutes the city: index 2 with Oslo gives "Oslo sounds
     * great!".
     */
    private String getWarmMessage(String cityName) {
        Random random = new Random();
        int rnd = random.nextInt(messages.size());
        return String.format(messages.get(rnd), cityName);
    }

    /**
     * Fades the view out, swaps in the bitmap only when the fade-out ends, then fades it back in,
     * so the new image never appears partway through a fade.
     */
    private void imageViewAnimatedChange(ImageView imageView, final Bitmap newImage) {
        final Animation anim_out = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        final Animation anim_in  = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        anim_out.setAnimationListener(new Animation.AnimationListener()
        {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation)
            {
                imageView.setImageBitmap(newImage);
                anim_in.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) {}
                    @Override public void onAnimationRepeat(Animation animation) {}
                    @Override public void onAnimationEnd(Animation animation) {}
                });
                imageView.startAnimation(anim_in);
            }
        });
        imageView.startAnimation(anim_out);
    }

    /**
     * On a cache hit it starts a Picasso load and returns the cached URL. On a miss it starts the
     * lookup and returns an empty string, and the image arrives later through the callback.
     */
    private String updateImage(int position, final ImageView imageView) {
        // Uses the same modulo fold as onBindData, so the image matches the card's route.
        final String cityName = suggestionRoutes.get(position % suggestionRoutes.size()).getQuoteDestinationCityName();
        // The view remembers the city it is bound to, so a late lookup for an earlier one is dropped.
        imageView.setTag(cityName);

        if (urls.containsKey(cityName)) {
            String url = urls.get(cityName);
            Picasso.with(context).load(url).into(imageView);
            return url;
        }

        flickrAPI.createCityPictureURL(cityName, new FlickrAPI.Callback<String>() {
            @Override
            public void onResponce(String url) {
                // The URL is cached even if the view has since been bound to another city, so the
                // next card for this city skips the lookup.
                urls.put(cityName, url);
                if (cityName.equals(imageView.getTag())) {
                    Picasso.with(context).load(url).into(imageView);
                }
            }
        });

        return "";
    }

    @Override
    public int getCardLayoutId() {
        return R.layout.card_suggestion_flight;
    }

    @Override
    public void onBindData(int position, View cardview) {
        // Guards the modulo below, which would throw ArithmeticException on an empty list.
        if (suggestionRoutes == null || suggestionRoutes.size() == 0) {
            return;
        }

        // Positions run past the end of the list: with 3 routes, position 7 maps to 7 % 3 = 1.
        Route currentRoute = suggestionRoutes.get(position % suggestionRoutes.size());

        ImageView cityBackgroundImage = (ImageView)cardview.findViewById(R.id.cityBackgroundImage);
        TextView warmMessageView = (TextView)cardview.findViewById(R.id.warmMessage);
        TextView destinationView = (TextView)cardview.findViewById(R.id.destination);
        TextView destinationCountryView = (TextView)cardview.findViewById(R.id.destinationCountry);
        TextView outboundDateView = (TextView)cardview.findViewById(R.id.outboundDate);
        TextView inboundDateView = (TextView)cardview.findViewById(R.id.inboundDate);

        String city = currentRoute.getQuoteDestinationCityName();

        final String destination = city + ", " + currentRoute.getQuoteDestinationCountryName();

        String warmMessage;

        // Keyed by position, not city, so two cards for the same city may read differently, but
        // one card never changes its text.
        if (warmMessages.keySet().contains(position)) {
            warmMessage = warmMessages.get(position);
        } else {
            warmMessage = getWarmMessage(city);
            warmMessages.put(position, warmMessage);
        }

        warmMessageView.setText(warmMessage);
        destinationView.setText(destination);
        outboundDateView.setText(currentRoute.getOutboundDateFromattedString("dd MMM"));
        inboundDateView.setText(currentRoute.getInboundDateFormattedString("dd MMM"));

        updateImage(position, cityBackgroundImage);
    }

    @Override
    public int getCount() {
        // Effectively endless, so swiping never runs out of cards; the modulo in onBindData cycles
        // through the routes.
        return Integer.MAX_VALUE;
    }

    @Override
    public int getVisibleCardCount() {
        // Number of cards stacked on screen at once.
        return 3;
    }
}
