/*
 * Stand-in for the 4A server (the unified account and authentication server, which cannot be had), served by this
 * program at /4a/*: POST /4a/token (signed in, form field appcode) issues the caller an access token for that
 * application; the form POST service=MAAM48, method=verifyAccessToken, eiinfo={accessToken, appcode} that
 * XSAuthentication and EMInvoke4M send to xservices.message.4m.targetUrl answers an EiInfo with attr userId
 * for a token it issued to that application, else status -1 with HTTP 401 (the callers take only a failed call as a
 * refusal).
 */
package com.renrirex.stubs.auth4a;

import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ei.json.EiInfo2Json;
import com.renrirex.iplat4j.core.ei.json.Json2EiInfo;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Auth4AServlet extends HttpServlet {

  /** access token -> {user, appcode} */
  private final Map<String, String[]> tokens = new ConcurrentHashMap<>();

  @Override
  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
    EiInfo outInfo = new EiInfo();
    if ("/token".equals(request.getPathInfo()) && request.getRemoteUser() != null) {
      String token = UUID.randomUUID().toString().replace("-", "");
      tokens.put(token, new String[] {request.getRemoteUser(), request.getParameter("appcode")});
      outInfo.set("accessToken", token);
      outInfo.setStatus(1);
    } else if ("MAAM48".equals(request.getParameter("service")) && "verifyAccessToken".equals(request.getParameter("method"))) {
      EiInfo inInfo = Json2EiInfo.parse(request.getParameter("eiinfo"));
      String[] issued = tokens.get(String.valueOf(inInfo.get("accessToken")));
      if (issued != null && Objects.equals(issued[1], inInfo.get("appcode"))) {
        outInfo.set("userId", issued[0]);
        outInfo.setStatus(1);
      } else {
        outInfo.setStatus(-1);
        outInfo.setMsg("无效的accessToken或appcode");
        response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
      }
    } else {
      response.sendError(HttpServletResponse.SC_NOT_FOUND, "POST /4a/token or MAAM48.verifyAccessToken");
      return;
    }
    response.setContentType("application/json;charset=UTF-8");
    response.getOutputStream().write(EiInfo2Json.toJsonString(outInfo).getBytes(StandardCharsets.UTF_8));
  }
}
