/*
 * Defines the two host API contracts and the Callback they answer through. It also holds the
 * request and result classes that cross the message channel as string-keyed maps. Each fromMap
 * builds a request from an incoming map, and each toMap turns a result back into a map. errorToMap
 * turns an exception caught while handling a call into a message, code and details map. The setup
 * classes call fromMap before invoking an API method and toMap inside the callback, so these key
 * names must match the ones used on the other side of the channel.
 */
package sns.auth.plugin;

import java.util.HashMap;

public class ErrorMaps {
  /**
   * Delegates to buildErrorMap; this is the name the setup classes call when a handler throws.
   */
  public static HashMap errorToMap(Exception error) {
    return buildErrorMap(error);
  }

  /**
   * Builds the error entry of a reply: message is the exception's toString, code is its simple
   * class name and details is null. For example, new IllegalStateException("boom") gives message
   * "java.lang.IllegalStateException: boom" and code "IllegalStateException".
   */
  public static HashMap buildErrorMap(Exception error) {
    HashMap<String, Object> errorMap = new HashMap<>();
    errorMap.put("message", error.toString());
    errorMap.put("code", error.getClass().getSimpleName());
    // details is still put, with a null value, so the map always carries all three keys.
    errorMap.put("details", null);
    return errorMap;
  }

  /**
   * Contract for the authentication calls, one channel per method in SnsAuthHostApiSetup. Except
   * for logout, a result comes back only through the Callback, so an implementation may answer
   * after the method has returned.
   */
  public interface SnsAuthHostApi {
    void logout();

    void verifySmsCode(VerifySmsCodeRequest settings, Callback<VerifySmsCodeResult> callback);

    void mailLogin(MailLoginRequest settings, Callback<MailLoginResult> callback);

    void checkToken(Callback<CheckTokenResult> callback);

    void acquireSmsCode(AcquireSmsCodeRequest settings, Callback<AcquireSmsCodeResult> callback);
  }

  /**
   * Contract for SDK set-up, implemented by UrsAuthPlugin and registered by SnsBaseApiSetup.
   */
  public interface SnsBaseApi {
    void setUpWithConfigBean(ConfigBean settings, Callback<ConfigResult> callback);
  }

  // Pigeon Generated data classes.
  public static class AcquireSmsCodeRequest {
    public String district;

    public String getDistrict() {
      return district;
    }

    public String phoneNumber;

    public String getPhoneNumber() {
      return phoneNumber;
    }

    /**
     * Reads each field by key. A missing key leaves the field null, and a value that is not a
     * String makes the cast throw ClassCastException, which the setup handlers catch and return as
     * an error reply.
     */
    public static AcquireSmsCodeRequest fromMap(HashMap map) {
      AcquireSmsCodeRequest settings = new AcquireSmsCodeRequest();
      settings.district = (String) map.get("district");
      settings.phoneNumber = (String) map.get("phoneNumber");
      return settings;
    }
  }

  public static class AcquireSmsCodeResult {
    public Boolean success;

    public void setSuccess(Boolean setterArg) {
      this.success = setterArg;
    }

    public String unlockCode;

    public void setUnlockCode(String setterArg) {
      this.unlockCode = setterArg;
    }

    public String unlockNumber;

    public void setUnlockNumber(String setterArg) {
      this.unlockNumber = setterArg;
    }

    public String errorCode;

    public void setErrorCode(String setterArg) {
      this.errorCode = setterArg;
    }

    public String errorDesc;

    public void setErrorDesc(String setterArg) {
      this.errorDesc = setterArg;
    }

    /**
     * Puts every field, null ones included, so the reply map always has all five keys.
     */
    public HashMap toMap() {
      HashMap<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("success", success);
      toMapResult.put("unlockCode", unlockCode);
      toMapResult.put("unlockNumber", unlockNumber);
      toMapResult.put("errorCode", errorCode);
      toMapResult.put("errorDesc", errorDesc);
      return toMapResult;
    }
  }

  /**
   * Callback has no failure method, so a failed check is still delivered through success, with
   * errorCode and errorDesc set.
   */
  public static class CheckTokenResult {
    public Boolean success;

    public void setSuccess(Boolean setterArg) {
      this.success = setterArg;
    }

    public String errorCode;

    public void setErrorCode(String setterArg) {
      this.errorCode = setterArg;
    }

    public String errorDesc;

    public void setErrorDesc(String setterArg) {
      this.errorDesc = setterArg;
    }

    public HashMap toMap() {
      HashMap<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("success", success);
      toMapResult.put("errorCode", errorCode);
      toMapResult.put("errorDesc", errorDesc);
      return toMapResult;
    }
  }

  /**
   * UrsAuthPlugin requires product, ursPubKey and ursPriKey to be non-null and non-empty before it
   * initialises anything.
   */
  public static class ConfigBean {
    public String product;

    public String getProduct() {
      return product;
    }

    public String ursPubKey;

    public String getUrsPubKey() {
      return ursPubKey;
    }

    public String ursPriKey;

    public String getUrsPriKey() {
      return ursPriKey;
    }

    /**
     * A null map makes map.get throw; SnsBaseApiSetup catches this and replies with an error
     * entry.
     */
    public static ConfigBean fromMap(HashMap map) {
      ConfigBean settings = new ConfigBean();
      settings.product = (String) map.get("product");
      settings.ursPubKey = (String) map.get("ursPubKey");
      settings.ursPriKey = (String) map.get("ursPriKey");
      String ursPriKeyPwd = (String) map.get("ursPriKeyPwd");
      return settings;
    }
  }

  /**
   * On failure msg holds "init info invalid" or an exception message. It stays null on success and
   * when no settings were given.
   */
  public static class ConfigResult {
    public Boolean success;

    public void setSuccess(Boolean setterArg) {
      this.success = setterArg;
    }

    public String msg;

    public void setMsg(String setterArg) {
      this.msg = setterArg;
    }

    public HashMap toMap() {
      HashMap<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("success", success);
      toMapResult.put("msg", msg);
      return toMapResult;
    }
  }

  public static class MailLoginRequest {
    public String account;

    public String getAccount() {
      return account;
    }

    public String password;

    public String getPassword() {
      return password;
    }

    public static MailLoginRequest fromMap(HashMap map) {
      MailLoginRequest settings = new MailLoginRequest();
      settings.account = (String) map.get("account");
      settings.password = (String) map.get("password");
      return settings;
    }
  }

  public static class MailLoginResult {
    public Boolean success;

    public void setSuccess(Boolean setterArg) {
      this.success = setterArg;
    }

    public String username;

    public void setUsername(String setterArg) {
      this.username = setterArg;
    }

    public String ursInitId;

    public void setUrsInitId(String setterArg) {
      this.ursInitId = setterArg;
    }

    public String retAccount;

    public void setRetAccount(String setterArg) {
      this.retAccount = setterArg;
    }

    public String token;

    public void setToken(String setterArg) {
      this.token = setterArg;
    }

    public String ursInitKey;

    public void setUrsInitKey(String setterArg) {
      this.ursInitKey = setterArg;
    }

    public String errorCode;

    public void setErrorCode(String setterArg) {
      this.errorCode = setterArg;
    }

    public String errorDesc;

    public void setErrorDesc(String setterArg) {
      this.errorDesc = setterArg;
    }

    /**
     * Writes all eight fields; the key order does not matter, since a HashMap keeps none.
     */
    public HashMap toMap() {
      HashMap<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("success", success);
      toMapResult.put("username", username);
      toMapResult.put("retAccount", retAccount);
      toMapResult.put("token", token);
      toMapResult.put("ursInitId", ursInitId);
      toMapResult.put("ursInitKey", ursInitKey);
      toMapResult.put("errorCode", errorCode);
      toMapResult.put("errorDesc", errorDesc);
      return toMapResult;
    }
  }

  public static class VerifySmsCodeRequest {
    public String district;

    public String getDistrict() {
      return district;
    }

    public String phoneNumber;

    public String getPhoneNumber() {
      return phoneNumber;
    }

    public String code;

    public String getCode() {
      return code;
    }

    /**
     * Same key-by-key conversion as AcquireSmsCodeRequest, plus the code key.
     */
    public static VerifySmsCodeRequest fromMap(HashMap map) {
      VerifySmsCodeRequest settings = new VerifySmsCodeRequest();
      settings.district = (String) map.get("district");
      settings.phoneNumber = (String) map.get("phoneNumber");
      settings.code = (String) map.get("code");
      return settings;
    }
  }

  public static class VerifySmsCodeResult {
    public Boolean success;

    public void setSuccess(Boolean setterArg) {
      this.success = setterArg;
    }

    public String mobileYdAccount;

    public void setMobileYdAccount(String setterArg) {
      this.mobileYdAccount = setterArg;
    }

    public String mobileSsn;

    public void setMobileSsn(String setterArg) {
      this.mobileSsn = setterArg;
    }

    public String mobileToken;

    public void setMobileToken(String setterArg) {
      this.mobileToken = setterArg;
    }

    public String ursInitId;

    public void setUrsInitId(String setterArg) {
      this.ursInitId = setterArg;
    }

    public String ursInitKey;

    public void setUrsInitKey(String setterArg) {
      this.ursInitKey = setterArg;
    }

    public String errorCode;

    public void setErrorCode(String setterArg) {
      this.errorCode = setterArg;
    }

    public String errorDesc;

    public void setErrorDesc(String setterArg) {
      this.errorDesc = setterArg;
    }

    /**
     * All eight keys are always present, and unset fields are sent as null.
     */
    public HashMap toMap() {
      HashMap<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("success", success);
      toMapResult.put("mobileYdAccount", mobileYdAccount);
      toMapResult.put("mobileSsn", mobileSsn);
      toMapResult.put("mobileToken", mobileToken);
      toMapResult.put("ursInitId", ursInitId);
      toMapResult.put("ursInitKey", ursInitKey);
      toMapResult.put("errorCode", errorCode);
      toMapResult.put("errorDesc", errorDesc);
      return toMapResult;
    }
  }

  /**
   * The setup handlers send their channel reply from inside success, so a call is answered through
   * this path only when an implementation invokes it.
   */
  public interface Callback<T> {
    void success(T result);
  }
}
