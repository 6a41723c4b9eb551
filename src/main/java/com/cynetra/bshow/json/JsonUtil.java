/*
 * Converts between the app's model objects and the JSON text exchanged with a server. The ToJson
 * methods flatten one model into a JSON object string. The parse methods turn a reply string into
 * a response model by tokenizing it, casting the first value to a JSONObject, reading ReturnCode
 * and then copying named fields with org.json opt getters, which give 0 or an empty string for an
 * absent key instead of throwing. Failure handling differs by method: most parsers return null,
 * the three list parsers return a response carrying code 600, and the geocode parser returns an
 * empty string. All methods are static and keep no state between calls.
 */
package com.cynetra.bshow.json;

import com.cynetra.bshow.app.AppLog;
import com.cynetra.bshow.model.AddBabyResult;
import com.cynetra.bshow.model.ApiResult;
import com.cynetra.bshow.model.ArtInfo;
import com.cynetra.bshow.model.ArtListResponse;
import com.cynetra.bshow.model.ArtResponse;
import com.cynetra.bshow.model.BabyInfo;
import com.cynetra.bshow.model.BabyInfoResponse;
import com.cynetra.bshow.model.BabyListResponse;
import com.cynetra.bshow.model.BaseResponse;
import com.cynetra.bshow.model.CommentInfo;
import com.cynetra.bshow.model.CommentListResponse;
import com.cynetra.bshow.model.LoginResponse;
import com.cynetra.bshow.model.LoginUser;
import com.cynetra.bshow.model.VerifyCodeResponse;
import com.cynetra.bshow.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Declared final and holds only static methods, so callers use it without creating an instance.
 */
public final class JsonUtil {
    /**
     * Parse json response to BaseResponse object
     * 
     * @param jsonstr json response
     * @return BaseResponse object
     */
    public static BaseResponse parseBaseResponse(String jsonstr) {
        // JSONTokener reads just the first JSON value in the string, and anything after it is not
        // examined.
        JSONTokener parser = new JSONTokener(jsonstr);
        JSONObject root;
        try {
            // The reply must start with a JSON object, and only a JSONException from malformed
            // text is caught here.
            root = (JSONObject) parser.nextValue();
        } catch (JSONException e) {
            e.printStackTrace();
            // A null result means the text could not be parsed, so callers must check for it
            // before reading ReturnCode.
            return null;
        }
        BaseResponse resp = new BaseResponse();
        // optInt yields 0 when ReturnCode is absent or not numeric, so a reply of "{}" produces a
        // response with code 0.
        resp.setReturnCode(root.optInt("ReturnCode"));
        return resp;
    }

    public static String artToJson(ArtInfo artInfo) {
        JSONObject jobject = new JSONObject();
        // Starting from an empty string means a JSONException during building returns "" rather
        // than null.
        String ret = "";
        try {
            // These are the same key names parseArtListResponse reads back per entry, except
            // Distance, BabyName and BabyHeadData, which are read but never written here.
            jobject.put("ArtId", artInfo.getArtId());
            jobject.put("ArtName", artInfo.getArtName());
            jobject.put("ArtDescription", artInfo.getArtDescription());
            jobject.put("ArtTime", artInfo.getArtTime());
            jobject.put("CommentCount", artInfo.getCommentCount());
            jobject.put("FavoriteCount", artInfo.getFavoriteCount());
            jobject.put("ArtData", artInfo.getArtData());
            jobject.put("ArtDataThumb", artInfo.getArtDataThumb());
            jobject.put("UserId", artInfo.getUserId());
            jobject.put("BabyId", artInfo.getBabyId());
            jobject.put("Latitude", artInfo.getLatitude());
            jobject.put("Longitude", artInfo.getLongitude());
            jobject.put("ArtAudioData", artInfo.getArtAudioData());

            // With org.json, a null string value passed to put leaves its key out entirely, so
            // absent model fields do not appear in the output.
            ret = jobject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return ret;
        }
        return ret;
    }

    /**
     * The six keys written here are exactly the ones parseBabyListResponse and parseBabyResponse
     * read, so a BabyInfo survives a round trip through this method and those parsers.
     */
    public static String babyToJson(BabyInfo babyInfo) {
        JSONObject jobject = new JSONObject();
        String ret = "";
        try {
            jobject.put("BabyId", babyInfo.getBabyId());
            jobject.put("BabyName", babyInfo.getBabyName());
            jobject.put("BabyBirthday", babyInfo.getBabyBirthday());
            jobject.put("BabySex", babyInfo.getBabySex());
            jobject.put("BabyHeadData", babyInfo.getBabyHeadData());
            jobject.put("UserId", babyInfo.getUserId());

            ret = jobject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return ret;
        }
        return ret;
    }

    /**
     * Writes seven keys. The comment list parser also reads Telephone, Nickname, UserName and
     * UserHeadData, which this method never sends.
     */
    public static String commentToJson(CommentInfo commentInfo) {
        JSONObject jobject = new JSONObject();
        String ret = "";
        try {
            jobject.put("CommentId", commentInfo.getCommentId());
            jobject.put("CommentContent", commentInfo.getCommentContent());
            jobject.put("CommentAudio", commentInfo.getCommentAudio());
            jobject.put("CommentTime", commentInfo.getCommentTime());
            jobject.put("UserId", commentInfo.getUserId());
            jobject.put("BabyId", commentInfo.getBabyId());
            jobject.put("ArtId", commentInfo.getArtId());

            ret = jobject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return ret;
        }
        return ret;
    }

    /**
     * The ten keys written here match the ten parseUserInfoResponse reads back into a LoginUser.
     */
    public static String userToJson(LoginUser userInfo) {
        JSONObject jobject = new JSONObject();
        String ret = "";
        try {
            jobject.put("UserId", userInfo.getUserId());
            jobject.put("LoginType", userInfo.getLoginType());
            jobject.put("UserPassword", userInfo.getUserPassword());
            jobject.put("Telephone", userInfo.getTelephone());
            jobject.put("UserName", userInfo.getUserName());
            jobject.put("Nickname", userInfo.getNickname());
            jobject.put("AccessToken", userInfo.getAccessToken());
            jobject.put("ExpireIn", userInfo.getExpireIn());
            jobject.put("ExpireTime", userInfo.getExpireTime());
            jobject.put("UserHeadData", userInfo.getUserHeadData());

            ret = jobject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return ret;
        }
        return ret;
    }

    /**
     * Produces a two-key object, for example userId "u1" and msg "hi" give
     * {"UserId":"u1","Feedback":"hi"} (key order may vary).
     */
    public static String feedbackToJson(String userId, String msg) {
        JSONObject jobject = new JSONObject();
        String ret = "";
        try {
            jobject.put("UserId", userId);
            jobject.put("Feedback", msg);

            ret = jobject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return ret;
        }
        return ret;
    }

    /**
     * Parse json response to LoginResponse object
     * 
     * @param jsonstr json response
     * @return LoginResponse object
     */
    public static LoginResponse parseLoginResponse(String jsonstr) {
        // Same tokenize-and-cast steps as parseBaseResponse, with the same null result on
        // malformed input.
        JSONTokener parser = new JSONTokener(jsonstr);
        JSONObject root;
        try {
            root = (JSONObject) parser.nextValue();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        // Unlike parseUserInfoResponse, this fills the user through one setUserInfo call with
        // positional arguments, so the argument order must match that method's parameter order.
        LoginResponse resp = new LoginResponse();
        resp.setReturnCode(root.optInt("ReturnCode"));

        // The user fields sit flat at the top level of the login reply, not in a nested object.
        resp.setUserInfo(root.optString("UserId"), root.optString("Telephone"), root.optInt("LoginType"), root.optString("Nickname"),
                root.optString("UserName"), root.optString("AccessToken"), root.optString("UserPassword"), root
                        .optLong("ExpireIn"), root.optLong("ExpireTime"), root.optString("UserHeadData"), root
                        .optString("DeviceToken"));

        // VerifyCode comes from the same top-level object as the user fields, and becomes "" when
        // the reply has none.
        resp.setVerifyCode(root.optString("VerifyCode"));

        return resp;
    }

    /**
     * Parse json response to VerifyCodeResponse object
     * 
     * @param jsonstr json response
     * @return VerifyCodeResponse object
     */
    public static VerifyCodeResponse parseVerifyCodeResponse(String jsonstr) {
        // Follows the same steps as parseBaseResponse, and returns null on malformed input.
        JSONTokener parser = new JSONTokener(jsonstr);
        JSONObject root;
        try {
            root = (JSONObject) parser.nextValue();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        VerifyCodeResponse resp = new VerifyCodeResponse();
        resp.setReturnCode(root.optInt("ReturnCode"));
        // An absent VerifyCode key gives an empty string, not null.
        resp.setVerifyCode(root.optString("VerifyCode"));

        return resp;
    }

    /**
     * 获取宝宝列表
     * 
     * @param jsonstr json response
     * @return BabyListResponse object
     */
    public static BabyListResponse parseBabyListResponse(String jsonstr) {
        // The response is created before parsing so the failure branch can still hand back a
        // non-null object.
        BabyListResponse resp = new BabyListResponse();
        JSONTokener parser = new JSONTokener(jsonstr);
        JSONObject root;
        try {
            root = (JSONObject) parser.nextValue();
        } catch (JSONException e) {
            e.printStackTrace();
            // Sets code 600 instead of returning null, so callers of this parser always get an
            // object and must inspect ReturnCode to detect failure.
            resp.setReturnCode(600);
            return resp;
        }
        resp.setReturnCode(root.optInt("ReturnCode"));

        // The baby collection is cleared before any addBaby call, so it is filled only from this
        // reply.
        resp.clearBabies();
        // optJSONArray returns null when BabyList is missing or not an array, and the guard below
        // then leaves the list empty while keeping the reply's ReturnCode.
        JSONArray array = root.optJSONArray("BabyList");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Every array element is cast to JSONObject, so each entry in BabyList must itself
                // be an object.
                JSONObject obj = (JSONObject) array.opt(i);

                BabyInfo babyInfo = new BabyInfo();
                babyInfo.setBabyId(obj.optInt("BabyId"));
                babyInfo.setBabyName(obj.optString("BabyName"));
                babyInfo.setBabySex(obj.optInt("BabySex"));
                babyInfo.setBabyBirthday(obj.optString("BabyBirthday"));
                babyInfo.setBabyHeadData(obj.optString("BabyHeadData"));
                babyInfo.setUserId(obj.optString("UserId"));

                // Logs each entry as it is parsed, so a list of n babies writes n log lines.
                AppLog.log("JsonUtil", "babyInfo=" + babyInfo.toString());

                resp.addBaby(babyInfo);
            }
        }

        return resp;
    }

    /**
     * 获取作品列表
     * 
     * @param jsonstr json response
     * @return ArtListResponse object
     */
    public static ArtListResponse parseArtListResponse(String jsonstr) {
        // Built before parsing, as in parseBabyListResponse, so the failure branch can return it
        // with code 600.
        ArtListResponse resp = new ArtListResponse();
        JSONTokener parser = new JSONTokener(jsonstr);
        JSONObject root;
        try {
            root = (JSONObject) parser.nextValue();
        } catch (JSONException e) {
            e.printStackTrace();
            resp.setReturnCode(600);
            return resp;
        }
        resp.setReturnCode(root.optInt("ReturnCode"));

        // TotalCount and PageSize are copied unchanged from the top level, and each becomes 0 when
        // absent.
        resp.setTotalCount(root.optInt("TotalCount"));
        resp.setPageSize(root.optInt("PageSize"));

        resp.clearArts();
        // A missing or non-array ArtList leaves the art list empty while ReturnCode, TotalCount
        // and PageSize are still set.
        JSONArray array = root.optJSONArray("ArtList");
        if (array != null) {

            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = (JSONObject) array.opt(i);

                ArtInfo artInfo = new ArtInfo();
                artInfo.setArtId(obj.optInt("ArtId"));
                artInfo.setArtName(obj.optString("ArtName"));
                artInfo.setArtDescription(obj.optString("ArtDescription"));
                artInfo.setArtTime(obj.optString("ArtTime"));
                artInfo.setCommentCount(obj.optInt("CommentCount"));
                artInfo.setFavoriteCount(obj.optInt("FavoriteCount"));
                artInfo.setArtData(obj.optString("ArtData"));
                artInfo.setArtDataThumb(obj.optString("ArtDataThumb"));
                artInfo.setUserId(obj.optString("UserId"));
                artInfo.setBabyId(obj.optInt("BabyId"));
                // Latitude and Longitude are read as strings, so numeric JSON values arrive in
                // their text form.
                artInfo.setLatitude(obj.optString("Latitude"));
                artInfo.setLongitude(obj.optString("Longitude"));
                // Distance, BabyName and BabyHeadData are read only here; parseArtResponse does
                // not read Distance, and artToJson writes none of the three.
                artInfo.setDistance(obj.optString("Distance"));
                artInfo.setBabyName(obj.optString("BabyName"));
                artInfo.setBabyHeadData(obj.optString("BabyHeadData"));
                artInfo.setArtAudioData(obj.optString("ArtAudioData"));

                AppLog.log("JsonUtil", "artInfo=" + artInfo.toString());

                resp.addArt(artInfo);
            }
        }

        return resp;
    }

    /**
     * 评论列表
     * 
     * @param jsonstr json response
     * @return CommentListResponse object
     */
    public static CommentListResponse parseCommentListResponse(String jsonstr) {
        // Same layout as parseArtListResponse: a header with ReturnCode, TotalCount and PageSize,
        // followed by an array of entries, with code 600 returned on malformed text.
        CommentListResponse resp = new CommentListResponse();
        JSONTokener parser = new JSONTokener(jsonstr);
        JSONObject root;
        try {
            root = (JSONObject) parser.nextValue();
        } catch (JSONException e) {
            e.printStackTrace();
            resp.setReturnCode(600);
            return resp;
        }
        resp.setReturnCode(root.optInt("ReturnCode"));

        resp.setTotalCount(root.optInt("TotalCount"));
        resp.setPageSize(root.optInt("PageSize"));

        resp.clearComments();
        // A missing CommentList leaves the comment list empty, but the header values read above
        // are kept.
        JSONArray array = root.optJSONArray("CommentList");
        if (array != null) {

            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = (JSONObject) array.opt(i);

                CommentInfo commentInfo = new CommentInfo();
                commentInfo.setCommentId(obj.optInt("CommentId"));
                commentInfo.setCommentContent(obj.optString("CommentContent"));
                commentInfo.setCommentAudio(obj.optString("CommentAudio"));
                commentInfo.setCommentTime(obj.optString("CommentTime"));
                commentInfo.setUserId(obj.optString("UserId"));
                commentInfo.setBabyId(obj.optInt("BabyId"));
                commentInfo.setArtId(obj.optInt("ArtId"));
                // These four author fields come with each comment entry and are read only by this
                // parser.
                commentInfo.setTelephone(obj.optString("Telephone"));
                commentInfo.setNickname(obj.optString("Nickname"));
                commentInfo.setUserName(obj.optString("UserName"));
                commentInfo.setUserHeadData(obj.optString("UserHeadData"));

                AppLog.log("JsonUtil", "commentInfo=" + commentInfo.toString());

                resp.addComment(commentInfo);
            }
        }

        return resp;
    }

    /**
     * All values sit at the top level of the reply, and an absent id or count becomes 0 or an
     * empty string.
     */
    public static ApiResult parseFavoriteResponse(String jsonstr) {
        JSONTokener parser = new JSONTokener(jsonstr);
        JSONObject root;
        try {
            root = (JSONObject) parser.nextValue();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        // Created only after parsing succeeds, so malformed text yields null rather than an
        // ApiResult carrying an error code.
        ApiResult resp = new ApiResult();
        resp.setReturnCode(root.optInt("ReturnCode"));
        resp.setUserId(root.optString("UserId"));
        resp.setBabyId(root.optInt("BabyId"));
        resp.setArtId(root.optInt("ArtId"));
        resp.setFavoriteCount(root.optInt("FavoriteCount"));

        return resp;
    }

    public static BabyInfoResponse parseBabyResponse(String jsonstr) {
        JSONTokener parser = new JSONTokener(jsonstr);
        JSONObject root;
        try {
            root = (JSONObject) parser.nextValue();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        BabyInfoResponse resp = new BabyInfoResponse();
        resp.setReturnCode(root.optInt("ReturnCode"));

        // The baby fields sit at the top level next to ReturnCode instead of inside a nested
        // object, and they use the same six keys as a BabyList entry.
        BabyInfo babyInfo = new BabyInfo();
        babyInfo.setBabyId(root.optInt("BabyId"));
        babyInfo.setBabyName(root.optString("BabyName"));
        babyInfo.setBabySex(root.optInt("BabySex"));
        babyInfo.setBabyBirthday(root.optString("BabyBirthday"));
        babyInfo.setBabyHeadData(root.optString("BabyHeadData"));
        babyInfo.setUserId(root.optString("UserId"));

        resp.setBabyInfo(babyInfo);

        return resp;
    }

    /**
     * Only ReturnCode and BabyId are read, and BabyId becomes 0 when the reply omits it.
     */
    public static AddBabyResult parseBabyIdResponse(String jsonstr) {
        JSONTokener parser = new JSONTokener(jsonstr);
        JSONObject root;
        try {
            root = (JSONObject) parser.nextValue();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        AddBabyResult resp = new AddBabyResult();
        resp.setReturnCode(root.optInt("ReturnCode"));
        resp.setBabyId(root.optInt("BabyId"));

        return resp;
    }

    /**
     * Returns the same LoginResponse type as parseLoginResponse but fills a LoginUser through
     * individual setters, and it reads neither DeviceToken nor VerifyCode.
     */
    public static LoginResponse parseUserInfoResponse(String jsonstr) {
        JSONTokener parser = new JSONTokener(jsonstr);
        JSONObject root;
        try {
            root = (JSONObject) parser.nextValue();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        LoginResponse resp = new LoginResponse();
        resp.setReturnCode(root.optInt("ReturnCode"));

        LoginUser loginUser = new LoginUser();
        loginUser.setUserId(root.optString("UserId"));
        loginUser.setLoginType(root.optInt("LoginType"));
        loginUser.setUserPassword(root.optString("UserPassword"));
        loginUser.setTelephone(root.optString("Telephone"));
        loginUser.setUserName(root.optString("UserName"));
        loginUser.setNickname(root.optString("Nickname"));
        loginUser.setAccessToken(root.optString("AccessToken"));
        // ExpireIn and ExpireTime are read with optLong, so values beyond the int range are kept,
        // and an absent key gives 0.
        loginUser.setExpireIn(root.optLong("ExpireIn"));
        loginUser.setExpireTime(root.optLong("ExpireTime"));
        loginUser.setUserHeadData(root.optString("UserHeadData"));

        resp.setLoginUser(loginUser);

        return resp;
    }

    /**
     * Reads a single art object from the top level of the reply, and returns null on malformed
     * text.
     */
    public static ArtResponse parseArtResponse(String jsonstr) {
        JSONTokener parser = new JSONTokener(jsonstr);
        JSONObject root;
        try {
            root = (JSONObject) parser.nextValue();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        ArtResponse resp = new ArtResponse();
        resp.setReturnCode(root.optInt("ReturnCode"));

        // Latitude, Longitude and Distance are not read here, so those ArtInfo fields keep
        // whatever values a new ArtInfo starts with.
        ArtInfo artInfo = new ArtInfo();
        artInfo.setArtId(root.optInt("ArtId"));
        artInfo.setArtName(root.optString("ArtName"));
        artInfo.setArtTime(root.optString("ArtTime"));
        artInfo.setArtDescription(root.optString("ArtDescription"));
        artInfo.setFavoriteCount(root.optInt("FavoriteCount"));
        artInfo.setCommentCount(root.optInt("CommentCount"));
        artInfo.setArtData(root.optString("ArtData"));
        artInfo.setArtDataThumb(root.optString("ArtDataThumb"));
        artInfo.setUserId(root.optString("UserId"));
        artInfo.setBabyId(root.optInt("BabyId"));
        artInfo.setBabyName(root.optString("BabyName"));
        artInfo.setBabyHeadData(root.optString("BabyHeadData"));
        artInfo.setArtAudioData(root.optString("ArtAudioData"));

        resp.setArtInfo(artInfo);

        return resp;
    }

    /**
     * Returns a plain address string rather than a response object, so every failure, including
     * malformed text, comes back as "".
     */
    public static String parseGeocodeAddress(String jsonstr) {
        String addressInfo = "";
        JSONTokener parser = new JSONTokener(jsonstr);
        JSONObject root;
        try {
            root = (JSONObject) parser.nextValue();
        } catch (JSONException e) {
            e.printStackTrace();
            return addressInfo;
        }
        // optString gives "" for a missing status, so the equals call cannot fail, and the
        // comparison is case-sensitive, so any status other than exactly "OK" returns "".
        if (root.optString("status").equals("OK")) {
            JSONArray results = root.optJSONArray("results");
            if (results != null) {
                // take the first non-empty formatted address
                for (int i = 0; i < results.length(); i++) {
                    // Each result must be a JSON object for this cast to succeed.
                    JSONObject result = (JSONObject) results.opt(i);
                    // Each pass overwrites addressInfo, so if no entry has a non-empty address the
                    // value read from the last entry is returned. For example, results whose
                    // addresses are "" and "1 Main St" return "1 Main St".
                    addressInfo = result.optString("formatted_address");
                    if (!StringUtils.isEmpty(addressInfo)) {
                        break;
                    }
                }
            }
        }
        return addressInfo;
    }
}
