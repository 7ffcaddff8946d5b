/*
 * Integration tests for sign-in with credentials other than a password. These are a token from a
 * 4A server stub run in an embedded Jetty server, an RSA-encrypted password-reset link, a standard
 * credential and DSA-signed trusted-system tickets. Each test first creates its user with password
 * "Sso1234", using the helpers of XSSelfServiceTest. The credential is then offered as the
 * password to the AuthenticationManager, or as the Basic password of an HTTP call. The settings
 * the checks depend on (the RSA key, the reset timeout) are read through PlatApplicationContext so
 * the tests follow the configuration.
 */
package com.renrirex.xservices.xs;

import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ei.json.Json2EiInfo;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.web.ServiceServlet;
import com.renrirex.stubs.auth4a.Auth4AServlet;
import com.renrirex.xservices.xs.authentication.SSOCredential4PlatAuthStandard;
import com.renrirex.xservices.xs.sso.SSOCredential4TrustSystem;
import com.renrirex.xservices.xs.sso.SecretKeyPairLocator;
import com.renrirex.xservices.xs.util.MD5Util;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.config.BeanIds;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import javax.crypto.Cipher;
import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;
import java.util.EnumSet;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Single sign-on: a 4A token, a password-reset link, the standard credential and trusted-system tickets at sign-in. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class XSSingleSignOnTest {

  @Autowired
  @Qualifier(BeanIds.AUTHENTICATION_MANAGER)
  private AuthenticationManager authenticationManager;

  /**
   * Mounted as a real servlet filter in Jetty, so HTTP Basic requests go through the same checks
   * as in production.
   */
  @Autowired
  @Qualifier("springSecurityFilterChain")
  private Filter securityFilter;

  /**
   * The bean whose composed credential must not sign anyone in.
   */
  @Autowired
  private SSOCredential4PlatAuthStandard standard;

  @Autowired
  private SSOCredential4TrustSystem trustSystem;

  /**
   * Gives the private key of a system code, used to sign a hand-built ticket with the real key.
   */
  @Autowired
  private SecretKeyPairLocator keyPairLocator;

  /**
   * True only when authentication succeeds and names loginName. A credential that signs in as
   * someone else therefore counts as a failure, and no context is set.
   */
  private boolean signIn(String loginName, String credential) {
    try {
      return loginName.equals(authenticationManager.authenticate(new UsernamePasswordAuthenticationToken(loginName, credential)).getName());
    } catch (AuthenticationException e) {
      return false;
    }
  }

  private static void addUser(String loginName) {
    XSSelfServiceTest.call("XSUserManage", "insertUser", XSSelfServiceTest.attrs("result-0-loginName", loginName,
        "result-0-userName", "单点" + loginName, "result-0-password", "Sso1234", "result-0-rePass", "Sso1234", "result-0-recCreator", "t"));
  }

  /** POST with HTTP Basic; the answer's EiInfo, or null when refused. */
  private static EiInfo post(String url, String basic, String body) throws Exception {
    // A new connection per request, so tokens are never carried over by a session.
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    connection.setDoOutput(true);
    // basic is "login:secret"; the token or password goes in the secret part.
    connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(basic.getBytes(UTF_8)));
    // A body starting with "{" is sent as JSON for the service; anything else is a form body for
    // the 4A stub.
    connection.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
    connection.getOutputStream().write(body.getBytes(UTF_8));
    // Reads the body only on 200. getResponseCode does not throw on a refusal, so a refused call
    // returns null.
    return connection.getResponseCode() == 200 ? Json2EiInfo.parse(new String(connection.getInputStream().readAllBytes(), UTF_8)) : null;
  }

  @Test
  public void tokenIssuedBy4AServerSignsInAsItsUser() throws Exception {
    addUser("sso13cas");
    ServletContextHandler handler = new ServletContextHandler();
    // Every request passes the security filter before reaching either servlet.
    handler.addFilter(new FilterHolder(securityFilter), "/*", EnumSet.of(DispatcherType.REQUEST));
    handler.addServlet(Auth4AServlet.class, "/4a/*");
    handler.addServlet(ServiceServlet.class, "/service/*");
    // Port 0 lets the system pick a free port; the real one is read back from the connector.
    Server server = new Server(new InetSocketAddress("localhost", 0));
    server.setHandler(handler);
    server.start();
    String url = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    // Points the setting xservices.message.4m.targetUrl at the stub's /4a/service endpoint while
    // the test runs. It is cleared in finally, along with stopping the server, so later tests do
    // not see it.
    System.setProperty("xservices.message.4m.targetUrl", url + "/4a/service");
    try {
      // A wrong password gets no token from the stub.
      assertNull(post(url + "/4a/token", "sso13cas:wrong1", "appcode=XSERVICES"));
      String token = (String) post(url + "/4a/token", "sso13cas:Sso1234", "appcode=XSERVICES").get("accessToken");
      // The token, used as the Basic password, signs in as sso13cas, whose profile carries the
      // name given by addUser.
      assertEquals("单点sso13cas", post(url + "/service/XS0103/query", "sso13cas:" + token, "{}").get("userName"));
      // Changing the token by one character makes it invalid.
      assertNull(post(url + "/service/XS0103/query", "sso13cas:" + token + "0", "{}"));
      String otherApp = (String) post(url + "/4a/token", "sso13cas:Sso1234", "appcode=OTHER").get("accessToken");
      // A token issued for appcode OTHER is refused by this system.
      assertNull(post(url + "/service/XS0103/query", "sso13cas:" + otherApp, "{}"));
    } finally {
      System.clearProperty("xservices.message.4m.targetUrl");
      server.stop();
    }
  }

  /**
   * Builds the link as the sign-in side expects to decrypt it. The public key is rebuilt from the
   * configured private key's modulus and public exponent. The encrypted text is a BCrypt hash of
   * the login name, the literal separator and the time in milliseconds. PKCS#1 encryption takes
   * one block, so the text must stay below the key size less 11 bytes.
   */
  private static String resetLink(String loginName, long time) throws Exception {
    KeyFactory rsa = KeyFactory.getInstance("RSA");
    RSAPrivateCrtKey key = (RSAPrivateCrtKey) rsa.generatePrivate(new PKCS8EncodedKeySpec(
        Base64.getDecoder().decode(PlatApplicationContext.getProperty("iplat.security.rsa.privateKey"))));
    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
    cipher.init(Cipher.ENCRYPT_MODE, rsa.generatePublic(new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent())));
    byte[] text = (new BCryptPasswordEncoder().encode(loginName) + "YIYONG" + time).getBytes(UTF_8);
    return Base64.getEncoder().encodeToString(cipher.doFinal(text));
  }

  @Test
  public void passwordResetLinkSignsInItsUserUntilItTimesOut() throws Exception {
    addUser("sso13pwd");
    // '+' becomes ' ' as form decoding would leave it, and such a link must still sign in.
    assertTrue(signIn("sso13pwd", resetLink("sso13pwd", System.currentTimeMillis()).replace('+', ' ')));
    // A link made for another login name does not match sso13pwd's BCrypt hash.
    assertFalse(signIn("sso13pwd", resetLink("admin", System.currentTimeMillis())));
    long timeout = Long.parseLong(PlatApplicationContext.getProperty("xservices.security.change.password.timeout"));
    // The timeout is in minutes: timeout × 60000 ms plus one more second puts the link just past
    // it. With a 30-minute timeout it is 1,801,000 ms old.
    assertFalse(signIn("sso13pwd", resetLink("sso13pwd", System.currentTimeMillis() - timeout * 60000 - 1000)));
  }

  @Test
  public void standardCredentialSignsNobodyIn() {
    addUser("sso13std");
    assertFalse(signIn("sso13std", standard.composeCredential("sso13std", "XSERVICES")));
  }

  @Test
  public void trustedSystemTicketMustBeSignedForThisSystemAndUserInTime() throws Exception {
    addUser("sso13trust");
    String ticket = trustSystem.composeCredential("sso13trust", "XSERVICES");
    assertTrue(signIn("sso13trust", ticket));
    // Changing the login name in the ticket breaks its signature.
    assertFalse(signIn("admin", ticket.replace(":sso13trust:", ":admin:")));
    // A ticket composed for system OTHER is refused here.
    assertFalse(signIn("sso13trust", trustSystem.composeCredential("sso13trust", "OTHER")));
    // A timestamp long past, then login name and system codes, all separated by colons.
    String expired = "202001010000:sso13trust:XSERVICES:XSERVICES";
    Signature signature = Signature.getInstance("SHA1WithDSA");
    signature.initSign(keyPairLocator.getPrivate("XSERVICES"));
    signature.update(expired.getBytes(UTF_8));
    // Signed with the real key and hex-encoded like a composed ticket, so only its age can make it
    // fail.
    assertFalse(signIn("sso13trust", expired + ":" + MD5Util.encodeHex(signature.sign())));
  }
}
