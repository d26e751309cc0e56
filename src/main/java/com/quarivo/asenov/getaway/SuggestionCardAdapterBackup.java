/*
 * Binds flight suggestions to card views through an ArrayAdapter, one route per position with no
 * wrap-around. getView reuses or inflates the card layout, fills the text fields and keeps a warm
 * message per position, picked at random on first use. It then hands the image view to
 * updateImage. updateImage gets the city's picture URL from a shared cache or a Flickr lookup and
 * loads it through a Picasso target. The first bitmap delivered for a position fades in through
 * imageViewAnimatedChange, and later bitmaps are set directly, as tracked by the imageLoaded
 * flags.
 */
package com.quarivo.asenov.getaway;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class SuggestionCardAdapterBackup extends ArrayAdapter<Route> {

    private ArrayList<Route> suggestionRoutes;
    private Context context;
    private ArrayList<Boolean> imageLoaded;
    private ArrayList<String> messages;
    FlickrAPI flickrAPI = new FlickrAPI();
    /**
     * Picture URL per city name, written by lookup callbacks and read before any new lookup
     * starts.
     */
    private HashMap<String, String> urls = new HashMap<>();
    /**
     * Warm message per position, so a recycled card shows the same text each time its position is
     * drawn.
     */
    private HashMap<Integer, String> warmMessages = new HashMap<>();

    public SuggestionCardAdapterBackup(Context context, ArrayList<Route> suggestionRoutes) {
        super(context, R.layout.card_suggestion_flight, suggestionRoutes);
        this.suggestionRoutes = suggestionRoutes;
        this.context = context;

        // One fade flag per route, indexed by position. It is sized here and grows in updateImage
        // for routes appended later.
        imageLoaded = new ArrayList<>();
        for (int i = 0; i < this.suggestionRoutes.size(); i++ ) {
            imageLoaded.add(false);
        }

        // Templates that each hold one %s, filled with the city name by getWarmMessage.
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
     * Uniform pick among the templates: with Oslo and index 4, the result is "Oslo, here we
     * come!".
     */
    private String getWarmMessage(String cityName) {
        Random random = new Random();
        int rnd = random.nextInt(messages.size());
        return String.format(messages.get(rnd), cityName);
    }

    /**
     * Fade out first, set the bitmap in the fade-out's end callback, then fade in, so the swap
     * happens while the view is invisible.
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
     * Returns the cached URL when the city is known, otherwise an empty string while the lookup
     * runs. Either way the bitmap reaches the view only through the target.
     */
    private String updateImage(final int position, final ImageView imageView) {
        final String cityName = suggestionRoutes.get(position).getQuoteDestinationCityName();
        // Pads the flags so imageLoaded.get(position) inside the target stays in range: with size
        // 3 and position 5, it adds three false entries.
        while (imageLoaded.size() <= position) {
            imageLoaded.add(false);
        }

        final Target target = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                // Only the first bitmap for a position fades in. Once the flag is set, a rebind or
                // a second delivery replaces the image without animation.
                if (!imageLoaded.get(position)) {
                    imageViewAnimatedChange(imageView, bitmap);
                    imageLoaded.set(position, true);
                } else {
                    imageView.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        // Picasso holds its targets weakly; the image view keeps this one until its bitmap arrives.
        imageView.setTag(target);

        if (urls.containsKey(cityName)) {
            String url = urls.get(cityName);
            Picasso.with(context).load(url).into(target);
            return url;
        }

        flickrAPI.createCityPictureURL(cityName, new FlickrAPI.Callback<String>() {
            @Override
            public void onResponce(String url) {
                // Cached before loading, so other positions with the same city skip the lookup
                // from now on.
                urls.put(cityName, url);
                Picasso.with(context).load(url).into(target);
            }
        });

        return "";
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reads from the same list given to the super constructor, so positions line up with
        // suggestionRoutes in updateImage.
        Route currentRoute = getItem(position);

        // Reuses a recycled card when one is given. Inflating needs the context to be an Activity,
        // otherwise the cast throws ClassCastException.
        if (convertView == null) {
            //inflate the layout
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            // attachToRoot is false because the list attaches the returned view itself.
            convertView = inflater.inflate(R.layout.card_suggestion_flight, parent, false);
        }

        ImageView cityBackgroundImage = (ImageView)convertView.findViewById(R.id.cityBackgroundImage);
        TextView warmMessageView = (TextView)convertView.findViewById(R.id.warmMessage);
        TextView destinationView = (TextView)convertView.findViewById(R.id.destination);
        TextView destinationCountryView = (TextView)convertView.findViewById(R.id.destinationCountry);
        TextView outboundDateView = (TextView)convertView.findViewById(R.id.outboundDate);
        TextView inboundDateView = (TextView)convertView.findViewById(R.id.inboundDate);

        String city = currentRoute.getQuoteDestinationCityName();

        final String destination = city + ", " + currentRoute.getQuoteDestinationCountryName();

        String warmMessage;

        // Keyed by position, so the message stays fixed while the card scrolls out of view and
        // back in.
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

        // Called on every bind, even for a recycled view, so the background follows the current
        // position's city.
        updateImage(position, cityBackgroundImage);

        return convertView;
    }
}
