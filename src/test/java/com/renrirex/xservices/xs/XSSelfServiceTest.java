/*
 * Integration tests for self-service registration, profile and password change, and for the login
 * check with its locking and expiry rules, run against the Spring context from
 * applicationContext.xml. Signed-in work goes in-process through call, after signIn has put an
 * Authentication in SecurityContextHolder. Anonymous work goes through post, which pushes a mock
 * HTTP request through the security filter chain into a ServiceServlet. signOut clears the context
 * after each test. The static helpers call, attrs and row are package-visible and are reused by
 * XSSingleSignOnTest. The validateUser statuses asserted here are 1 for success, -2 locked, -3
 * unknown name, -4 must change password and -5 account expired.
 */
package com.renrirex.xservices.xs;

import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ei.json.EiInfo2Json;
import com.renrirex.iplat4j.core.ei.json.Json2EiInfo;
import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;
import com.renrirex.iplat4j.core.service.soa.XLocalManager;
import com.renrirex.iplat4j.core.web.ServiceServlet;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.config.BeanIds;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import javax.servlet.Filter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Self-service (XS0102 registration, XS0103 profile, XS0104 password), the login check and locking (XSUser). */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class XSSelfServiceTest {

  /**
   * Authenticates directly, without HTTP, so signIn sees the same outcome (locked, expired, bad
   * password) that a real sign-in would.
   */
  @Autowired
  @Qualifier(BeanIds.AUTHENTICATION_MANAGER)
  private AuthenticationManager authenticationManager;

  /**
   * The whole filter chain, so that post meets the same anonymous-access rules an unsigned browser
   * request would.
   */
  @Autowired
  @Qualifier("springSecurityFilterChain")
  private Filter securityFilter;

  @After
  public void signOut() {
    // Tests share a thread, so an Authentication left here would make the next test run as the
    // last user signed in.
    SecurityContextHolder.clearContext();
  }

  /**
   * Turns every AuthenticationException (bad password, locked account and so on) into false. On
   * success, later call invocations on this thread run as loginName.
   */
  private boolean signIn(String loginName, String password) {
    try {
      SecurityContextHolder.getContext().setAuthentication(
          authenticationManager.authenticate(new UsernamePasswordAuthenticationToken(loginName, password)));
      return true;
    } catch (AuthenticationException e) {
      return false;
    }
  }

  /**
   * Writes serviceName and methodName into the caller's own EiInfo, so reusing one object (as with
   * change below) just overwrites both. It dispatches in-process, so the security filters do not
   * apply.
   */
  static EiInfo call(String service, String method, EiInfo inInfo) {
    inInfo.set(EiConstant.serviceName, service);
    inInfo.set(EiConstant.methodName, method);
    return XLocalManager.call(inInfo);
  }

  /**
   * Reads arguments as key/value pairs, so attrs("loginName", "a", "password", "b") sets two
   * attributes. An odd count fails at keysAndValues[i + 1], and a non-String key fails the cast.
   */
  static EiInfo attrs(Object... keysAndValues) {
    EiInfo inInfo = new EiInfo();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      inInfo.set((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    return inInfo;
  }

  /**
   * Same pairing as attrs, into a HashMap, so a repeated key keeps its last value.
   */
  static Map<String, Object> row(Object... keysAndValues) {
    Map<String, Object> row = new HashMap<>();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      row.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    return row;
  }

  /** POST /service/{service}/{method} through the sign-in filters and the service entry, not signed in. */
  private EiInfo post(String service, String method, EiInfo inInfo, int httpStatus) throws Exception {
    MockHttpServletRequest request = new MockHttpServletRequest("POST", "/service/" + service + "/" + method);
    request.setServletPath("/service");
    request.setPathInfo("/" + service + "/" + method);
    request.setContent(EiInfo2Json.toJsonString(inInfo).getBytes(StandardCharsets.UTF_8));
    MockHttpServletResponse response = new MockHttpServletResponse();
    // ServiceServlet is reached only if every filter passes the request on. A refusal, such as
    // 401, is written by the filters and the servlet never runs.
    securityFilter.doFilter(request, response, new MockFilterChain(new ServiceServlet()));
    assertEquals(httpStatus, response.getStatus());
    // Returns null for any status other than 200, so callers that pass 401 must not use the
    // result.
    return httpStatus == 200 ? Json2EiInfo.parse(response.getContentAsString()) : null;
  }

  private static EiInfo registration(String loginName, String password, String rePass) {
    return attrs("inqu_status-0-loginName", loginName, "inqu_status-0-userName", "自助" + loginName,
        "inqu_status-0-password", password, "inqu_status-0-rePass", rePass,
        "inqu_status-0-mobile", "13900000000", "inqu_status-0-email", loginName + "@example.com");
  }

  /**
   * Setting isLocked to "1" is what lets the account validate and sign in afterwards; XSUserTest
   * inserts "-1" to get a locked user. updateUser answers status 0 here on success.
   */
  private static void unlock(String loginName) {
    EiInfo inInfo = attrs("result-0-loginName", loginName, "result-0-isLocked", "1", "result-0-recRevisor", "tester");
    assertEquals(0, call("XSUserManage", "updateUser", inInfo).getStatus());
  }

  /**
   * Takes plain loginName/password attributes, not a block, and returns the service answer
   * unchanged so tests can read its status or message.
   */
  private static EiInfo validate(String loginName, String password) {
    return call("XSUser", "validateUser", attrs("loginName", loginName, "password", password));
  }

  @Test
  public void anonymousRegistrationAwaitsAnAdministrator() throws Exception {
    // Both refusals arrive with HTTP 200; the service itself reports them in the message.
    EiInfo outInfo = post("XS0102", "insertAnonymous", registration("selfreg", "Self123", "Self124"), 200);
    assertEquals("注册失败！两次输入的密码不一致", outInfo.getMsg());
    outInfo = post("XS0102", "insertAnonymous", registration("", "Self123", "Self123"), 200);
    assertEquals("注册失败！登录账号,用户姓名，密码,确认密码,手机及邮箱信息都必须填写", outInfo.getMsg());

    outInfo = post("XS0102", "insertAnonymous", registration("selfreg", "Self123", "Self123"), 200);
    assertEquals(outInfo.getDetailMsg(), 1, outInfo.getStatus());
    // A successful anonymous registration is stored locked (-2) until an administrator unlocks it.
    assertEquals(-2, validate("selfreg", "Self123").getStatus());
    unlock("selfreg");
    assertTrue(signIn("selfreg", "Self123"));
    // -1 from checkLoginName means the name is now taken.
    assertEquals(-1, call("XS0102", "checkLoginName", attrs("loginName", "selfreg")).getStatus());
  }

  @Test
  public void unsignedCallersReachOnlyRegistrationAndPasswordChange() throws Exception {
    // Without sign-in the filters answer 401 for the user page and for the signed-in insert; only
    // insertAnonymous gets through.
    post("XS01", "query", new EiInfo(), 401);
    post("XS0102", "insert", registration("sneak1", "Self123", "Self123"), 401);
    // This input has the shape of an administrator insert: an explicit serviceId, rows in the
    // result block and recCreator. insertAnonymous must refuse it (-1) and create nothing.
    EiInfo inInfo = attrs(EiConstant.serviceId, "S_XS_15", "result-0-loginName", "sneak2",
        "result-0-userName", "x", "result-0-password", "Self123", "result-0-rePass", "Self123", "result-0-recCreator", "x");
    assertEquals(-1, post("XS0102", "insertAnonymous", inInfo, 200).getStatus());
    // Status 0 from getUser means no such user, the same answer userReadApi gets for an empty
    // name.
    assertEquals(0, call("XSUser", "getUser", attrs("loginName", "sneak2")).getStatus());
  }

  @Test
  public void signedInRegistrationProfileAndPasswordChange() {
    assertTrue(signIn("admin", "admin"));
    // Registered by a signed-in administrator, the account is usable at once, unlike the anonymous
    // case above.
    EiInfo outInfo = call("XS0102", "insert", registration("selfuser", "Self123", "Self123"));
    assertEquals(outInfo.getMsg(), 1, outInfo.getStatus());
    // "abcdefg" has seven letters but no digit, so it fails the rule named in the message.
    assertEquals("密码至少6位，须同时含字母和数字", call("XS0102", "checkPassword", attrs("password", "abcdefg")).getMsg());

    assertTrue(signIn("selfuser", "Self123"));
    // An empty input asks for the signed-in user's own profile; its userId is then passed back to
    // update.
    EiInfo profile = call("XS0103", "query", new EiInfo());
    assertEquals("13900000000", profile.get("mobile"));
    call("XS0103", "update", attrs("userId", profile.get("userId"), "userName", "新名", "mobile", "137", "email", "n@example.com"));
    assertEquals("137", call("XS0103", "query", new EiInfo()).get("mobile"));

    // One input is reused, each step fixing one fault: first a wrong old password, then a new
    // password with no digit, then a valid change.
    EiInfo change = attrs("oldPassword", "Wrong12", "password", "Next456", "rePassword", "Next456");
    assertEquals("输入的原密码有误", call("XS0104", "update", change).getMsg());
    change.set("oldPassword", "Self123");
    change.set("password", "nodigits");
    assertEquals("新密码未通过密码规则校验！密码至少6位，须同时含字母和数字", call("XS0104", "update", change).getMsg());
    change.set("password", "Next456");
    assertEquals(1, call("XS0104", "update", change).getStatus());
    assertTrue(signIn("selfuser", "Next456"));
    // After the change only the new password is accepted.
    assertTrue(!signIn("selfuser", "Self123"));
  }

  @Test
  public void initialPasswordForcesAnUnsignedChange() throws Exception {
    // SystemDefault mode with no password; the checks below treat the login name as the initial
    // password.
    EiInfo inInfo = attrs("passwordMode", "SystemDefault", "result-0-loginName", "forced1",
        "result-0-userName", "强制", "result-0-recCreator", "tester");
    assertTrue(call("XSUserManage", "insertUser", inInfo).getStatus() >= 0);
    // -4: the initial password is right, but it must be changed before the account can be used.
    assertEquals(-4, validate("forced1", "forced1").getStatus());

    // Sent unsigned, so loginName in the input names the account; initLoad warns that the password
    // has expired.
    assertTrue(post("XS0104", "initLoad", attrs("loginName", "forced1"), 200).getMsg().startsWith("您的密码已经过期"));
    EiInfo change = attrs("loginName", "forced1", "oldPassword", "forced1", "password", "Forc3dNew", "rePassword", "Forc3dNew");
    // An unsigned change with the initial password as oldPassword is accepted, and validation then
    // succeeds with the new one.
    assertEquals(1, post("XS0104", "update", change, 200).getStatus());
    assertEquals(1, validate("forced1", "Forc3dNew").getStatus());
  }

  @Test
  public void loginCheckLocksAfterTheSetNumberOfFailures() {
    EiInfo inInfo = attrs("result-0-loginName", "locker1", "result-0-userName", "锁", "result-0-password", "Lock123",
        "result-0-rePass", "Lock123", "result-0-recCreator", "tester");
    call("XSUserManage", "insertUser", inInfo);
    // -3 for a login name that does not exist.
    assertEquals(-3, validate("nobody8", "Lock123").getStatus());
    assertEquals(1, validate("locker1", "Lock123").getStatus());
    // The count comes back as an Integer under "result" and must include at least the user just
    // validated.
    int online = (Integer) call("XSUser", "getOnlineUserNumbers", new EiInfo()).get("result");
    assertTrue(online >= 1);

    // Failures 1 to limit-1 each report their running count. With a limit of 5, messages for 1 to
    // 4 appear and the fifth failure locks. parseInt fails if the setting is absent.
    int limit = Integer.parseInt(PlatApplicationContext.getProperty("xservices.security.loginFailLock.count"));
    for (int i = 1; i < limit; i++) {
      assertEquals("用户名或密码不正确!登录失败<" + i + ">次, 达到" + limit + "次将被锁定！",
          validate("locker1", "bad").getMsg());
    }
    // The limit-th failure locks the account and says so.
    assertTrue(validate("locker1", "bad").getMsg().endsWith("被锁定！请联系系统管理员"));
    // Once locked, even the right password gives -2, and sign-in through Spring Security is
    // refused as well.
    assertEquals(-2, validate("locker1", "Lock123").getStatus());
    assertTrue(!signIn("locker1", "Lock123"));

    unlock("locker1");
    assertEquals(1, validate("locker1", "Lock123").getStatus());
    // lockUser locks an account explicitly, with the same -2 result as locking by failures.
    assertEquals(1, call("XSLockUser", "lockUser", attrs("loginName", "locker1")).getStatus());
    assertEquals(-2, validate("locker1", "Lock123").getStatus());
  }

  @Test
  public void expiredAccountOrPasswordIsRefused() {
    call("XSUserManage", "insertUser", attrs("result-0-loginName", "expiry1", "result-0-userName", "期",
        "result-0-password", "Exp1234", "result-0-rePass", "Exp1234", "result-0-recCreator", "tester"));
    // A password expiry date long past; the login check then asks for a password change instead of
    // succeeding.
    EiInfo expire = attrs("result-0-loginName", "expiry1", "result-0-pwdExpireDate", "20000101", "result-0-recRevisor", "t");
    call("XSUserManage", "updateUser", expire);
    assertEquals("用户的密码过期，请先修改密码！", validate("expiry1", "Exp1234").getMsg());
    // The same input now also carries a past account expiry date; with both expired the status is
    // -5.
    expire.set("result-0-accountExpireDate", "20000101");
    call("XSUserManage", "updateUser", expire);
    assertEquals(-5, validate("expiry1", "Exp1234").getStatus());
  }

  @Test
  public void userReadApi() {
    // insertUserGroup also takes its rows as a list under "list"; both groups share the prefix
    // "API8_" used by the search below.
    EiInfo inInfo = attrs("list", List.of(row("groupEname", "API8_G", "groupCname", "读接口组", "recCreator", "tester"),
        row("groupEname", "API8_P", "groupCname", "读接口父组", "recCreator", "tester")));
    call("XSUserManage", "insertUserGroup", inInfo);
    // USER makes admin a member of API8_G; USER_GROUP nests API8_G inside API8_P.
    inInfo = attrs("list", List.of(row("memberName", "admin", "parentName", "API8_G", "memberType", "USER", "recCreator", "t"),
        row("memberName", "API8_G", "parentName", "API8_P", "memberType", "USER_GROUP", "recCreator", "t")));
    call("XSUserManage", "insertGroupMember", inInfo);
    // The first child of API8_P is API8_G, whose groupId drives the member queries below.
    Map member = (Map) ((List) call("XSUser", "getUserGroupByGroupEname", attrs("groupEname", "API8_P")).get("result")).get(0);
    assertEquals("API8_G", member.get("groupEname"));
    String groupId = (String) member.get("groupId");

    assertEquals("admin", ((Map) call("XSUser", "getUserInfo", attrs("userId", "admin")).get("result")).get("loginName"));
    // "dmi" matches part of "admin", and with the userId exactly one user comes back.
    assertEquals(1, call("XSUser", "getUsers", attrs("userId", "admin", "loginName", "dmi")).get("size"));
    // The prefix "API8_" matches both groups created above, so the size is 2.
    assertEquals(2, call("XSUser", "getAllUserGroups", attrs("groupEname", "API8_")).get("size"));
    assertEquals("admin", ((Map) ((List) call("XSUser", "getUserMembers", attrs("groupId", groupId)).get("result")).get(0)).get("loginName"));
    // API8_G holds a user but no groups, and this query is expected to answer status 0.
    assertEquals(0, call("XSUser", "getUserMemberGroups", attrs("groupId", groupId)).getStatus());
    // Only admin is a member of API8_G, so the count is 1.
    assertEquals(1, call("XSUser", "getGroupMemberCount", attrs("groupId", groupId)).get("result"));
    List parents = (List) call("XSUser", "getParentGroupsByLoginName", attrs("loginName", "admin", "groupType", "")).get("result");
    assertTrue(parents.stream().anyMatch(g -> "API8_G".equals(((Map) g).get("groupEname"))));
    assertEquals(-1, call("XSUser", "getParentGroupsByUserId", attrs("userId", "admin")).getStatus());
    assertEquals("传入用户名不能为空!", call("XSUser", "getUser", attrs("loginName", "")).getMsg());
  }
}
