/*
 * Builds Flickr REST search URLs for a city and turns the photos returned into direct JPEG URLs on
 * a farm host. The two create methods run asynchronously through AsyncHttpClient and pass only the
 * first photo's URL to a Callback. getCityPicturesGalleryURLs instead blocks on an
 * HttpsURLConnection and returns a URL for every photo. Every parser cuts the JSON object out of
 * the function-call wrapper before reading photos.photo[...] fields farm, server, id and secret.
 * The API base and farm host parts come from system properties, with defaults.
 */
package com.quarivo.asenov.getaway;

import android.net.Uri;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlickrAPI {

    /**
     * Called only after a photo URL has been built. After an HTTP failure or a parse error,
     * nothing is called.
     */
    public interface Callback<T> {
        void onResponce(T data);
    }

    private static final int FLICKR_PHOTOS_SEARCH_ID = 1;
    private static final int FLICKR_GET_SIZES_ID = 2;
    /**
     * The property is read once, when the class loads, because the field is static final. Any
     * override must be set before FlickrAPI is first used.
     */
    private static final String FLICKR_BASE_URL = System.getProperty("getaway.flickr.url", "https://api.flickr.com/services/rest/");
    private static final String FLICKR_PHOTOS_SEARCH_STRING = "flickr.photos.search";
    private static final String FLICKR_GET_SIZES_STRING = "flickr.photos.getSizes";

    private static final String API_KEY_PARAM = "api_key";
    private static final String METHOD_PARAM = "method";
    private static final String FORMAT_STRING_PARAM = "format";
    private static final String GROUP_ID_PARAM = "group_id";
    private static final String TAGS_PARAM = "tags";
    private static final String PER_PAGE_PARAM = "per_page";
    private static final String MIN_UPLOAD_PARAM = "min_upload_date";
    private static final String ACCURACY_PARAM = "accuracy";
    private static final String SORT_PARAM = "sort";
    private static final String MEDIA_PARAM = "media";
    private static final String TAG_MODE_PARAM = "tag_mode";
    private static final String LATITUDE_PARAM = "lat";
    private static final String LONGITUDE_PARAM = "lon";
    private static final String TEXT_PARAM = "text";
    private static final String GEO_CONTEXT_PARAM = "geo_context";
    private static final String LICENSE_PARAM = "license";
    private static final String IN_GALLERY_PARAM = "in_gallery";

    private static final String API_KEY = "YOUR_FLICKR_API_KEY";
    private static final String FORMAT_STRING = "json";
    private static final String GROUP_ID = "90408493@N00";
    private static final String PER_PAGE = "2";
    private static final String PER_PAGE_GALLERY = "15";
    private static final String TAG_MODE = "AND";
    private static final String ACCURACY = "10";
    private static final String SORT = "relevance";
    private static final String MEDIA = "photos";
    private static final String MIN_UPLOAD_TIMESTAMP = "1388534400"; //2014-01-01 00:00:00 UTC
    private static final String GEO_CONTEXT = "2";
    private static final String LICENSE_CODE = "7";
    private static final String IS_GETTY = "is_getty";
    private static final String IS_COMMONS = "is_commons";
    private static final int NUMBER_OF_PHOTOS = 9;
    /**
     * The farm host is built by concatenation: the start part, then the farm value from the
     * response, then the end part.
     */
    private static final String FLICKR_FARM_URL_START = System.getProperty("getaway.flickr.farm.start", "http://farm");
    private static final String FLICKR_FARM_URL_END = System.getProperty("getaway.flickr.farm.end", ".staticflickr.com/");
    /**
     * Each single-letter suffix is appended to the photo file name to pick a rendition; the
     * constant name records the size it selects.
     */
    private static final String SIZE_SUFFIX_LARGE_600 = "c";
    private static final String SIZE_SUFFIX_LARGE_1200 = "b";
    private static final String SIZE_SUFFIX_LARGE_1600 = "h";
    public static final int PHOTO_LARGE = 222;

    /**
     * Tags become "<city>,city", and TAG_MODE AND requires both tags, so "Paris" searches
     * "Paris,city". Unlike the other queries, this one adds is_getty=true and asks for
     * PER_PAGE_GALLERY results.
     */
    private String createGalleryURL(String cityStr) {
        Uri.Builder builtUri = Uri.parse(FLICKR_BASE_URL).buildUpon()
                .appendQueryParameter(API_KEY_PARAM, API_KEY)
                .appendQueryParameter(METHOD_PARAM, FLICKR_PHOTOS_SEARCH_STRING)
                .appendQueryParameter(FORMAT_STRING_PARAM, FORMAT_STRING)
                .appendQueryParameter(TAGS_PARAM, cityStr + ",city")
                .appendQueryParameter(TAG_MODE_PARAM, TAG_MODE)
                .appendQueryParameter(MIN_UPLOAD_PARAM, MIN_UPLOAD_TIMESTAMP)
                .appendQueryParameter(IS_GETTY, "true")
                .appendQueryParameter(SORT_PARAM, SORT)
                .appendQueryParameter(MEDIA_PARAM, MEDIA)
                .appendQueryParameter(PER_PAGE_PARAM, PER_PAGE_GALLERY);
        return builtUri.build().toString();
    }

    /**
     * Searches "<city>,landmark" with the upload-date floor and PER_PAGE results. Callers read
     * only the first photo.
     */
    private static String getCityURL(String cityStr) {
        return Uri.parse(FLICKR_BASE_URL).buildUpon()
                .appendQueryParameter(API_KEY_PARAM, API_KEY)
                .appendQueryParameter(METHOD_PARAM, FLICKR_PHOTOS_SEARCH_STRING)
                .appendQueryParameter(FORMAT_STRING_PARAM, FORMAT_STRING)
                .appendQueryParameter(TAGS_PARAM, cityStr + ",landmark")
                .appendQueryParameter(TAG_MODE_PARAM, TAG_MODE)
                .appendQueryParameter(MIN_UPLOAD_PARAM, MIN_UPLOAD_TIMESTAMP)
                .appendQueryParameter(SORT_PARAM, SORT)
                .appendQueryParameter(MEDIA_PARAM, MEDIA)
                .appendQueryParameter(PER_PAGE_PARAM, PER_PAGE)
                .build().toString();
    }

    /**
     * Searches "<city>,equirectangular". Unlike the other two queries, it sets no min_upload_date,
     * so photos of any age match.
     */
    private static String getCityVrURL(String cityStr) {
        return Uri.parse(FLICKR_BASE_URL).buildUpon()
                .appendQueryParameter(API_KEY_PARAM, API_KEY)
                .appendQueryParameter(METHOD_PARAM, FLICKR_PHOTOS_SEARCH_STRING)
                .appendQueryParameter(FORMAT_STRING_PARAM, FORMAT_STRING)
                .appendQueryParameter(TAGS_PARAM, cityStr + ",equirectangular")
                .appendQueryParameter(TAG_MODE_PARAM, TAG_MODE)
                .appendQueryParameter(SORT_PARAM, SORT)
                .appendQueryParameter(MEDIA_PARAM, MEDIA)
                .appendQueryParameter(PER_PAGE_PARAM, PER_PAGE)
                .build().toString();
    }

    /**
     * Builds the URL as server/id_secret_suffix.jpg under the farm host. For example, server
     * "123", id "456", secret "ab" and suffix "b" give the path segments 123 and 456_ab_b.jpg.
     */
    private String getFlickrPictureURL(String farm, String server, String id, String secret,
                                       String sizeSuffix) {
        return Uri.parse(FLICKR_FARM_URL_START + farm + FLICKR_FARM_URL_END).buildUpon()
                .appendPath(server)
                .appendPath(id + '_' + secret + '_' + sizeSuffix + ".jpg").build().toString();
    }

    /**
     * Returns at once, and the URL arrives later through the callback. Each call creates its own
     * AsyncHttpClient.
     */
    public void createCityPictureURL(String cityStr, final Callback<String> callback) {
        String urlQuery = getCityURL(cityStr);
        AsyncHttpClient httpClient = new AsyncHttpClient();

        httpClient.get(urlQuery, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // The response is JSONP; strip the wrapper before parsing the JSON
                JSONObject photoObj;

                try {
                    // For a body like fn({"photos":{...}}), the substring runs from the first '{'
                    // up to, but not including, the last ')'. That leaves exactly the JSON object.
                    JSONObject photosObj = new JSONObject(response.substring(response.indexOf('{'),
                            response.lastIndexOf(')'))).getJSONObject("photos");
                    // Only element 0 is used. An empty photo array makes get(0) throw
                    // JSONException, which is caught below, so the callback is not called.
                    photoObj = (JSONObject) photosObj.getJSONArray("photo").get(0);

                    // getString coerces a numeric field such as farm into its string form, which
                    // makes it usable for concatenation into the URL.
                    String photoURL = getFlickrPictureURL(photoObj.getString("farm"),
                            photoObj.getString("server"), photoObj.getString("id"),
                            photoObj.getString("secret"), SIZE_SUFFIX_LARGE_1200);

                    // A null callback is allowed. The request still runs and its result is simply
                    // dropped.
                    if (callback != null) {
                        callback.onResponce(photoURL);
                    }

                } catch (JSONException e) {
                    // Parse errors are only printed; the caller learns of them only because no
                    // callback arrives.
                    e.printStackTrace();
                }
            }
        });
    }

    public void createCityPictureVrURL(String cityStr, final Callback<String> callback) {
        String urlQuery = getCityVrURL(cityStr);
        AsyncHttpClient httpClient = new AsyncHttpClient();

        httpClient.get(urlQuery, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // The response is JSONP; strip the wrapper before parsing the JSON
                JSONObject photoObj;

                try {
                    JSONObject photosObj = new JSONObject(response.substring(response.indexOf('{'),
                            response.lastIndexOf(')'))).getJSONObject("photos");
                    photoObj = (JSONObject) photosObj.getJSONArray("photo").get(0);

                    // Uses the same parsing as createCityPictureURL but requests the
                    // SIZE_SUFFIX_LARGE_1600 rendition.
                    String photoURL = getFlickrPictureURL(photoObj.getString("farm"),
                            photoObj.getString("server"), photoObj.getString("id"),
                            photoObj.getString("secret"), SIZE_SUFFIX_LARGE_1600);

                    if (callback != null) {
                        callback.onResponce(photoURL);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs synchronously, reading the whole response on the calling thread, so on Android it must
     * run off the main thread. The method never returns null. On IOException or JSONException it
     * returns the URLs collected so far: an empty list if the failure comes before the loop, or a
     * partial list if it comes partway through.
     */
    public ArrayList<String> getCityPicturesGalleryURLs(String cityStr) {
        HttpsURLConnection urlConnection = null;
        ArrayList<String> outputURLs = new ArrayList<>();
        String urlQuery = createGalleryURL(cityStr);

        try {
            URL url = new URL(urlQuery);
            // Create the request to Flickr and open the connection
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            InputStream inputStream = urlConnection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder buffer = new StringBuilder();
            String line;
            // readLine strips line breaks, which is harmless here because whitespace between JSON
            // tokens does not matter.
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            String response = buffer.toString();

            // Decoding JSON result
            JSONObject photosObj = new JSONObject(
                    response.substring(response.indexOf('{'), response.lastIndexOf(')'))).getJSONObject("photos");
            JSONArray photoArray = photosObj.getJSONArray("photo");

            // Keeps the API's order and builds one SIZE_SUFFIX_LARGE_1200 URL per photo. The count
            // is capped by the per_page value in the query.
            for (int i = 0; i < photoArray.length(); i++) {
                JSONObject photoObj = photoArray.getJSONObject(i);
                String photoURL = getFlickrPictureURL(photoObj.getString("farm"),
                        photoObj.getString("server"), photoObj.getString("id"),
                        photoObj.getString("secret"), SIZE_SUFFIX_LARGE_1200);

                outputURLs.add(photoURL);
            }

            return outputURLs;
        } catch (IOException e) {
        } catch (JSONException e) {
        } finally {
            // Runs on every exit path, including the early return above, so the connection is
            // always released.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return outputURLs;
    }
}
