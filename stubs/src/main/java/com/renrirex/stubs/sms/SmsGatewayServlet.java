/*
 * Stand-in for the SMS gateway (BG: two SOAP endpoints, authentication and send proxy), which cannot be had.
 * em's SmsSendServiceImpl calls it through Axis (RPC/encoded). It answers loginWithIpAddress for the account of
 * its init parameters loginName/password with a new session id, and sendMessage for a session it issued; it keeps
 * every message it was sent and lists them as JSON on GET.
 */
package com.renrirex.stubs.sms;

import com.alibaba.fastjson.JSON;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SmsGatewayServlet extends HttpServlet {

  private static final List<Map<String, Object>> SENT = new ArrayList<>();
  private static final Set<String> SESSIONS = ConcurrentHashMap.newKeySet();

  /** The messages sent so far: batchId, mobiles, content, sendMode, option. */
  public static List<Map<String, Object>> sent() {
    synchronized (SENT) {
      return new ArrayList<>(SENT);
    }
  }

  @Override
  protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
    resp.setContentType("application/json;charset=UTF-8");
    resp.getWriter().write(JSON.toJSONString(sent()));
  }

  @Override
  protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
    String op = "";
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      Element root = factory.newDocumentBuilder().parse(req.getInputStream()).getDocumentElement();
      Element call = children(children(root, "Body").get(0), null).get(0);
      op = call.getLocalName();
      List<Element> args = children(call, null);
      if ("loginWithIpAddress".equals(op)) {
        if (!text(args, 0).equals(getInitParameter("loginName")) || !text(args, 1).equals(getInitParameter("password"))) {
          throw new IllegalArgumentException("login refused: " + text(args, 0));
        }
        String session = UUID.randomUUID().toString();
        SESSIONS.add(session);
        reply(resp, op, "xsd:string", session);
      } else if ("sendMessage".equals(op)) {
        if (!SESSIONS.contains(text(args, 4))) {
          throw new IllegalArgumentException("not logged in");
        }
        List<String> mobiles = new ArrayList<>();
        for (Element item : children(resolve(args.get(0)), null)) {
          mobiles.add(resolve(item).getTextContent());
        }
        Map<String, Object> message = new LinkedHashMap<>();
        synchronized (SENT) {
          message.put("batchId", SENT.size() + 1L);
          message.put("mobiles", mobiles);
          message.put("content", text(args, 1));
          message.put("sendMode", text(args, 2));
          message.put("option", text(args, 3));
          SENT.add(message);
        }
        reply(resp, op, "xsd:long", message.get("batchId").toString());
      } else {
        throw new IllegalArgumentException("unsupported operation " + op);
      }
    } catch (Exception e) {
      resp.setStatus(500);
      write(resp, "<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
          + "</faultstring></soapenv:Fault>");
    }
  }

  private static void reply(HttpServletResponse resp, String op, String type, String value) throws IOException {
    write(resp, "<" + op + "Response soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><" + op
        + "Return xsi:type=\"" + type + "\">" + escape(value) + "</" + op + "Return></" + op + "Response>");
  }

  private static void write(HttpServletResponse resp, String body) throws IOException {
    resp.setContentType("text/xml;charset=UTF-8");
    resp.getWriter().write("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
        + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
        + "<soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>");
  }

  private static String escape(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  /** The child elements of e (only those with this local name unless null). */
  private static List<Element> children(Element e, String localName) {
    List<Element> list = new ArrayList<>();
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
        list.add((Element) n);
      }
    }
    return list;
  }

  /** An encoded value that refers to a multiRef (href="#id") stands for that element. */
  private static Element resolve(Element e) {
    String href = e.getAttribute("href");
    if (!href.startsWith("#")) {
      return e;
    }
    NodeList all = e.getOwnerDocument().getElementsByTagName("*");
    for (int i = 0; i < all.getLength(); i++) {
      Element candidate = (Element) all.item(i);
      if (href.substring(1).equals(candidate.getAttribute("id"))) {
        return candidate;
      }
    }
    throw new IllegalArgumentException("no element " + href);
  }

  private static String text(List<Element> args, int i) {
    return resolve(args.get(i)).getTextContent();
  }
}
