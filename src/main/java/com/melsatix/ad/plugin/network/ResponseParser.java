/*
 * Turns a Response whose body is a JSONObject into an ApiResponse. It reads errno and errmsg, maps
 * them through StatusParser, copies errno back onto the Response and deserializes the "data" value
 * into clazz.
 */
package com.melsatix.ad.plugin.network;

import com.melsatix.ad.plugin.log.Logger;
import com.melsatix.ad.plugin.network.bean.Response;
import com.melsatix.ad.plugin.status.StatusInfo;
import com.melsatix.ad.plugin.utils.JsonUtils;
import com.melsatix.ad.plugin.utils.StatusParser;

import org.json.JSONObject;

/**
 * 解析响应中的 errno、errmsg 和 data
 */
public class ResponseParser {
 public static <T> ApiResponse<T> parse(Response response, Class<T> clazz) {
     ApiResponse<T> apiResponse = new ApiResponse<>(response);
     // Any failure is caught and logged, and the partly filled ApiResponse is still returned.
     // Failures include a body that is not a JSONObject, a missing key or a non-numeric errno. For
     // example, with errno "abc" the status code and description may already be set, but
     // Integer.valueOf throws, so errno stays 0, errmsg null and data null.
     try {
         JSONObject jsonObject = (JSONObject) response.getBody();
         String errno = jsonObject.get("errno").toString();
         String errmsg = jsonObject.get("errmsg").toString();

         StatusInfo statusInfo = StatusParser.parse(errno, errmsg);
         apiResponse.setStatusCode(statusInfo.statusCode);
         apiResponse.setStatusDescription(statusInfo.statusDescription);
         apiResponse.setErrno(Integer.valueOf(errno));
         apiResponse.setErrmsg(errmsg);
         response.setStatusCode(Integer.valueOf(errno));
         apiResponse.data = JsonUtils.fromJson(jsonObject.get("data").toString(), clazz);
         Logger.debug("HttpRequest_2", jsonObject.toString());
         Logger.debug("HttpRequest", "errno = " + errno + "\uff0cerrmsg = " + errmsg);
     } catch (Exception e) {
         e.printStackTrace();
         Logger.error("HttpRequest", "parseJsonObject exception " + e.getMessage());
     }
     return apiResponse;
 }

}
