package com.jalnoria.eber.data.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TripPathResponse {
    @SerializedName("success")
    private boolean success;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("message")
    private String message;

    @SerializedName("trip_location")
    private TripLocation tripLocation;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public TripLocation getTripLocation() {
        return tripLocation;
    }

    /**
     * The path of a trip: a route string encoded the way Google encodes polylines (empty when not
     * stored) and the points driven so far.
     */
    public static class TripLocation {
        @SerializedName("google_path")
        private String googlePath;

        /**
         * Each point is [latitude, longitude].
         */
        @SerializedName("start_trip_to_end_trip_locations")
        private List<List<Double>> startTripToEndTripLocations;

        public String getGooglePath() {
            return googlePath;
        }

        public List<List<Double>> getStartTripToEndTripLocations() {
            return startTripToEndTripLocations;
        }
    }
}
