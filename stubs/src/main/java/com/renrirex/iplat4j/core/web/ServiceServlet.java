/*
 * Stand-in for the iPlat4j platform's service entry (the platform is not in the repo):
 * POST /service/{ServiceName}/{methodName} with an EiInfo as JSON calls that service method
 * (or, when a signed-in caller's EiInfo carries a service id, the registered service) and answers the resulting EiInfo.
 * A multipart upload carries the EiInfo in field "eiInfo" (optional); each uploaded file becomes the attribute of
 * its field name (a MultipartFile, as "file" for the Excel imports).
 */
package com.renrirex.iplat4j.core.web;

import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ei.json.EiInfo2Json;
import com.renrirex.iplat4j.core.ei.json.Json2EiInfo;
import com.renrirex.iplat4j.core.service.soa.XLocalManager;
import com.renrirex.iplat4j.core.service.soa.XServiceManager;
import com.renrirex.iplat4j.core.web.threadlocal.UserSession;

import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.support.StandardServletMultipartResolver;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

public class ServiceServlet extends HttpServlet {

  @Override
  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
    String[] path = String.valueOf(request.getPathInfo()).split("/");
    MultipartHttpServletRequest multipart = String.valueOf(request.getContentType()).startsWith("multipart/")
        ? new StandardServletMultipartResolver().resolveMultipart(request) : null;
    String body = multipart == null ? new String(request.getInputStream().readAllBytes(), StandardCharsets.UTF_8)
        : Objects.toString(multipart.getParameter("eiInfo"), "");
    EiInfo outInfo;
    try {
      EiInfo inInfo = body.trim().isEmpty() ? new EiInfo() : Json2EiInfo.parse(body);
      if (multipart != null) {
        multipart.getFileMap().forEach(inInfo::set);
      }
      UserSession.setProperty("iplat4j_loginName", request.getRemoteUser());
      UserSession.setProperty("iplat4j_ipaddress", request.getRemoteAddr());
      String serviceId = inInfo.getString(EiConstant.serviceId);
      if (serviceId == null || serviceId.isEmpty() || request.getRemoteUser() == null) {
        if (path.length != 3) {
          response.sendError(HttpServletResponse.SC_NOT_FOUND, "POST /service/{ServiceName}/{methodName}");
          return;
        }
        inInfo.set(EiConstant.serviceName, path[1]);
        inInfo.set(EiConstant.methodName, path[2]);
        outInfo = XLocalManager.call(inInfo);
      } else {
        outInfo = XServiceManager.call(inInfo);
      }
    } catch (RuntimeException e) {
      outInfo = new EiInfo();
      outInfo.setStatus(-1);
      outInfo.setMsg(String.valueOf(e.getMessage()));
    } finally {
      UserSession.getData().clear();
    }
    if (multipart != null) {
      outInfo.getAttr().keySet().removeAll(multipart.getFileMap().keySet());
    }
    response.setContentType("application/json;charset=UTF-8");
    response.getOutputStream().write(EiInfo2Json.toJsonString(outInfo).getBytes(StandardCharsets.UTF_8));
  }
}
