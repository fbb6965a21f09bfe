/*
 * Keeps the signed-in user's details, such as mobile number, token, user id, language and device
 * ids, in the private "UserData" preferences. Every setter saves immediately through putString.
 * Boolean values are stored as the strings "TRUE" or "FALSE" and read back by comparing with
 * "TRUE".
 */
package app.prefs;

public class UserPrefs extends BasePrefs {
	public UserPrefs(){
		super("UserData");
	}

    public String getMobileNumber(){
        return getString("mobile_number");
    }
    /**
     * Stored as a string so it can be checked with hasKey and compared with "TRUE" in
     * hasBackedAccess.
     */
    public void setHasBackedAccess(Boolean temp)
    {
        this.putString("has_backed_access", temp?"TRUE":"FALSE");
    }

    public void setMobileNumber(String mobileNumber){
        this.putString("mobile_number", mobileNumber);
    }

    /**
     * Prepends a fixed "+91" with no space, while getMobileNumberFormatted adds a space. If no
     * number is stored, the result ends in "null", as in "+91null".
     */
    public String getMobileNumberWithPrefix(){
        return "+91" + getString("mobile_number");
    }

    public void setIsDoctor(Boolean val) {this.putString("is_doctor", val?"TRUE":"FALSE");}

    public String getMobileNumberFormatted(){
        return "+91 " + getString("mobile_number");
    }

    public void setDisplayName(String displayName){
        this.putString("display_name", displayName);
    }
    public String getDisplayName() { return this.getString("display_name"); }

    public void setOtp(String otp){
        this.putString("OTP", otp);
    }

    public String getOtp(){
        return this.getString("OTP");
    }

    public void setToken(String token){
        this.putString("token", token);
    }

    public String getToken(){
        return this.getString("token");
    }

    public void setUser(String user){
        this.putString("user", user);
    }

    public String getUser(){
        return this.getString("user");
    }

    public void setUserId(String userId){
        this.putString("user_id", userId);
    }

    public int getUserId(){
        // Parses the stored string; a missing user_id reads as 0, a non-numeric one throws
        // NumberFormatException.
        return this.hasKey("user_id") ? Integer.valueOf(this.getString("user_id")) : 0;
    }

    public int getPatientId(){
        // The server keeps users and patients in one id space, so the patient id is the user id.
        return getUserId();
    }

    public void setLanguage(String lang){
        this.putString("language",lang);
    }

    public String getLanguage(){
        return this.getString("language");
    }

    public void setDeviceId(String dev_id)
    {
        this.putString("device_id", dev_id);
    }
    public Boolean hasBackedAccess()
    {
        // A missing key reads as false, as does any stored value other than exactly "TRUE".
        if(this.hasKey("has_backed_access"))
        {
            return this.getString("has_backed_access").equals("TRUE");
        }
        return false;
    }

    public void setFirebaseId(String id)
    {
         this.putString("firebase_id", id);
    }
    /**
     * Same rule as hasBackedAccess: a value that is absent or not exactly "TRUE" gives false.
     */
    public Boolean isDoctor()
    {
        if(this.hasKey("is_doctor"))
            return this.getString("is_doctor").equals("TRUE");
        return false;
    }
    public String getDeviceId()
    {
        return this.getString("device_id");
    }
}
