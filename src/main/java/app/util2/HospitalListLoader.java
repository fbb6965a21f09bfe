/*
 * Loads the clinic lists for the profile and vendor scopes from cache and then from the network.
 * Any JSON array saved in LocalPrefs is parsed and passed to onLocalHospitals during the call. A
 * remote request runs when forced or when nothing is cached, and for vendors also when the saved
 * weekday is not today. A successful reply overwrites the cache, stores the current weekday beside
 * it and is passed to onRemoteHospitals, so a caller can receive both callbacks, local first.
 */
package app.util2;

import com.evtaNex.MyApplication;

import app.model.Clinic;
import app.prefs.LocalPrefs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HospitalListLoader {

    /**
     * Uses the cache and asks the server only if nothing is cached.
     */
    public static void loadHospitals(HospitalsCallback callback) {
        fetchHospitals(callback, false);
    }

    /**
     * Unlike the vendor variant, this method does not read the stored day, so a cached profile
     * list is refetched only when forced or when the cache is empty.
     */
    public static void fetchHospitals(final HospitalsCallback callback, boolean forceRemote) {
        final LocalPrefs localPrefs = new LocalPrefs();
        ApiClient api = new ApiClient(MyApplication.getAppContext());
        boolean load_from_remote = forceRemote;
        String local_response = localPrefs.getString("MY_ALL_HOSPITALS");
        if(!StringUtils.isEmpty(local_response)){
            if(callback != null){
                callback.onLocalHospitals(parseHospitals(local_response));
            }
        }else{
            load_from_remote = true;
        }

        if(load_from_remote) {
            api.get("profile/facilities/all", new ApiClient.ApiCallback() {
                // A failed request leaves the cache unchanged and calls neither callback.
                @Override
                public void onFailure() {

                }

                @Override
                public void onSuccess(String body) {
                    try {
                        JSONObject json = new JSONObject(body);
                        // Only a reply with a non-empty success field updates the cache. Any other
                        // reply, or a parse exception, stores and reports nothing.
                        if (!StringUtils.isEmpty(json.optString("success"))) {
                            String data = json.getString("data");
                            localPrefs.putString("MY_ALL_HOSPITALS", data);
                            localPrefs.putString("MY_ALL_HOSPITALS_SHIFTS_DAY", DateUtils.getCurrentWeekday());

                            if (callback != null) {
                                callback.onRemoteHospitals(parseHospitals(data));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public static void loadVendorHospitals(VendorHospitalsCallback callback) {
        fetchVendorHospitals(callback, false);
    }

    /**
     * The cache counts as stale when the stored day is not today's weekday. Only the weekday is
     * compared, so a list saved exactly seven days earlier still counts as current.
     */
    public static void fetchVendorHospitals(final VendorHospitalsCallback callback, Boolean fetch_remote) {
        final LocalPrefs localPrefs = new LocalPrefs();
        ApiClient api = new ApiClient(MyApplication.getAppContext());
        Boolean load_from_remote = fetch_remote;
        String local_response = localPrefs.getString("VENDOR_ALL_HOSPITALS");
        if(!StringUtils.isEmpty(local_response)){
            if(callback != null){
                callback.onLocalHospitals(parseHospitals(local_response));
            }
        }else{
            load_from_remote = true;
        }

        if(!isVendorShiftsToday()){
            load_from_remote = true;
        }

        if(load_from_remote){
            api.get("vendor/facilities/all", new ApiClient.ApiCallback() {
                @Override
                public void onFailure() {

                }

                @Override
                public void onSuccess(String body) {
                    try {
                        JSONObject json = new JSONObject(body);
                        if (!StringUtils.isEmpty(json.optString("success"))) {
                            String data = json.getString("data");
                            localPrefs.putString("VENDOR_ALL_HOSPITALS", data);
                            localPrefs.putString("VENDOR_ALL_HOSPITALS_SHIFTS_DAY", DateUtils.getCurrentWeekday());

                            if (callback != null) {
                                callback.onRemoteHospitals(parseHospitals(data));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Malformed text, or an element Clinic cannot be built from, ends the loop. The exception is
     * printed and the clinics parsed so far are returned, so bad input yields an empty or partial
     * list.
     */
    public static ArrayList<Clinic> parseHospitals(String resp){
        ArrayList<Clinic> hospitals = new ArrayList<>();

        try{
            JSONArray array = new JSONArray(resp);

            for(int i=0; i<array.length(); i++){
                hospitals.add(new Clinic(array.getJSONObject(i)));
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return hospitals;
    }

    /**
     * Compares case-insensitively with today's weekday. A missing or empty stored day counts as
     * not today.
     */
    public static Boolean isVendorShiftsToday(){
        String shiftsDay = getVendorShiftsDay();

        if(!StringUtils.isEmpty(shiftsDay)) {
            if(shiftsDay.equalsIgnoreCase(DateUtils.getCurrentWeekday())) {
                return true;
            }
        }

        return false;
    }

    public static String getVendorShiftsDay(){
        LocalPrefs localPrefs = new LocalPrefs();
        return localPrefs.getString("VENDOR_ALL_HOSPITALS_SHIFTS_DAY");
    }

    public interface HospitalsCallback{
        public void onLocalHospitals(ArrayList<Clinic> hospitals);
        public void onRemoteHospitals(ArrayList<Clinic> hospitals);
    }

    public interface VendorHospitalsCallback{
        public void onLocalHospitals(ArrayList<Clinic> hospitals);
        public void onRemoteHospitals(ArrayList<Clinic> hospitals);
    }
}
