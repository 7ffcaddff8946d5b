/*
 * Forwards an access token and app code to a remote verification service over an HTTP form post
 * and returns its reply as an EiInfo. validateUserInfo builds a Jersey client with configured
 * timeouts and wraps the two inputs in a new EiInfo. It serializes that EiInfo to JSON and posts
 * it with fixed service and method names. It then copies the response's message, status and
 * attributes into the same EiInfo. A failure while reading inputs, posting or parsing returns that
 * EiInfo with status -1.
 */
package com.renrirex.xservices.xs.service;

import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ei.json.EiInfo2Json;
import com.renrirex.iplat4j.core.ei.json.Json2EiInfo;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.service.impl.ServiceEPBase;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServiceXSAuthentication extends ServiceEPBase {

    private static Logger logger = LogManager.getLogger(ServiceXSAuthentication.class);

    public EiInfo validateUserInfo(EiInfo inInfo) throws Exception {
        Client c = Client.create();

        // These defaults, in milliseconds, stay in force when a property is absent or not an
        // integer, because Integer.valueOf then throws and the empty catch ignores it.
        int readTimeOut = 30000;
        int connectTimeout = 100000;
        String url = PlatApplicationContext.getProperty("xservices.message.4m.targetUrl");
        try {
            readTimeOut = Integer.valueOf(PlatApplicationContext.getProperty("xservices.message.readTimeOut"));
        } catch (Exception e) {
        }
        try {
            connectTimeout = Integer.valueOf(PlatApplicationContext.getProperty("xservices.message.connectTimeOut"));
        } catch (Exception e) {
        }
        c.setReadTimeout(readTimeOut);
        c.setConnectTimeout(connectTimeout);

        WebResource r = c.resource(url);

        EiInfo info = new EiInfo();

        try {
            // A missing key makes toString throw a NullPointerException, which the catch below
            // turns into status -1.
            String accessToken = inInfo.get("accessToken").toString();
            String appcode = inInfo.get("appcode").toString();

            info.set("accessToken", accessToken);
            info.set("appcode", appcode);

            String jsonstr = EiInfo2Json.toJsonString(info);
            MultivaluedMapImpl params = new MultivaluedMapImpl();
            params.add("service", "MAAM48");
            params.add("method", "verifyAccessToken");
            params.add("eiinfo", jsonstr);

            String result = "";
            // The token travels inside the JSON form field "eiinfo", not as separate form
            // parameters.
            result = r.type("application/x-www-form-urlencoded").post(String.class, params);
            EiInfo outInfo = Json2EiInfo.parse(result);
            info.addMsg(outInfo.getMsg());
            info.setStatus(outInfo.getStatus());
            // copy every attribute of the verification response into the returned info
            String[] paramsAttr = outInfo.getAttrKeys().split(",");
            for(int i = 0;i < paramsAttr.length;i++) {
            	info.set(paramsAttr[i], outInfo.get(paramsAttr[i]));
            }

                System.out.println("***************************************");
                System.out.println(result);
                System.out.println("***************************************");
        } catch (Exception e) {
            // The wrapped cause is preferred so the message names the underlying error rather than
            // the client wrapper exception.
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            String errorMsg = cause.toString();
            System.out.println(new Date() + ":" + errorMsg);
            info.setMsg(errorMsg);
            info.setStatus(-1);
        }
        return info;

    }
}
