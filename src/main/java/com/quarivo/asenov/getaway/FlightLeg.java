/*
 * Describes one leg of a journey: its carriers, origin and destination Places, departure and
 * arrival Calendars, the segments it contains and its stops. The getters return the stored lists
 * and Calendars themselves, so changes made through them alter the leg. The date formatters render
 * either end of the leg with a caller-supplied SimpleDateFormat pattern.
 */
package com.quarivo.asenov.getaway;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class FlightLeg {

    private ArrayList<Carrier> carriers;
    private ArrayList<Segment> segments;
    private ArrayList<Place> stops;
    private Place origin;
    private Place destination;
    private Calendar departureDate;
    private Calendar arrivalDate;

    /**
     * Passes the same Calendar as both departure and arrival and supplies new empty segment and
     * stop lists. A leg built this way reports equal dates, no stops, and date changes that show
     * through both getters.
     */
    public FlightLeg(ArrayList<Carrier> carriers, Place origin, Place destination,
                     Calendar date) {
        this(carriers, origin, destination, date, date, new ArrayList<Segment>(), new ArrayList<Place>());
    }

    public FlightLeg(ArrayList<Carrier> carriers, Place origin,
                     Place destination, Calendar departureDate, Calendar arrivalDate,
                     ArrayList<Segment> segments, ArrayList<Place> stops) {
        this.carriers = carriers;
        this.origin = origin;
        this.destination = destination;
        this.departureDate = departureDate;
        this.arrivalDate = arrivalDate;
        this.segments = segments;
        this.stops = stops;
    }

    public Calendar getArrivalDate() {
        return arrivalDate;
    }

    /**
     * Formats with any SimpleDateFormat pattern; getOutboundDateStr is the departure counterpart.
     * An invalid pattern throws IllegalArgumentException.
     */
    public String getArrivalDateStr(String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(arrivalDate.getTime());
    }

    public ArrayList<Carrier> getCarriers() {
        return carriers;
    }

    public Calendar getDepartureDate() {
        return departureDate;
    }

    public Place getDestination() {
        return destination;
    }

    public Place getOrigin() {
        return origin;
    }

    public String getOutboundDateStr(String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(departureDate.getTime());
    }

    public ArrayList<Segment> getSegments() {
        return segments;
    }

    public ArrayList<Place> getStops() {
        return stops;
    }
}
