/*
 * Tests the user page XS01 and the user API XSUserManage, calling each by service and method name
 * through XLocalManager, together with real sign-in through Spring Security's authentication
 * manager. signIn runs real authentication, so stored passwords and lock state are checked for
 * real. The Before step puts the admin's authenticated token into the context, and the tests then
 * find "admin", not the "tester" they send, as recCreator and recRevisor. rows() makes the result
 * block the pages read, and query() lists users by a login-name filter.
 */
package com.renrirex.xservices.xs;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.service.soa.XLocalManager;
import com.renrirex.iplat4j.core.service.soa.XServiceManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.config.BeanIds;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.LockedException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The user page (XS01) and user API (XSUserManage) as the program joins them, and sign-in through userService. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class XSUserTest {

  /**
   * The qualifier picks the bean registered under Spring Security's authentication manager id.
   */
  @Autowired
  @Qualifier(BeanIds.AUTHENTICATION_MANAGER)
  private AuthenticationManager authenticationManager;

  @Before
  public void signInAsAdministrator() {
    // Authenticates admin with password "admin" for real, so if that sign-in fails, every test
    // fails in setup.
    SecurityContextHolder.getContext().setAuthentication(signIn("admin", "admin"));
  }

  @After
  public void signOut() {
    // Only the security context is cleared; this class never writes session data.
    SecurityContextHolder.clearContext();
  }

  private Authentication signIn(String loginName, String password) {
    // Returns the authenticated token, or throws BadCredentialsException for a wrong password and
    // LockedException for a locked user, as the refusal test expects.
    return authenticationManager.authenticate(new UsernamePasswordAuthenticationToken(loginName, password));
  }

  /**
   * password and rePass are separate arguments so a mismatch can be sent. recCreator is always
   * "tester", and the stored creator shows whether the service uses it.
   */
  private static Map<String, Object> user(String loginName, String password, String rePass) {
    Map<String, Object> row = new HashMap<>();
    row.put("loginName", loginName);
    row.put("userName", "用户" + loginName);
    row.put("password", password);
    row.put("rePass", rePass);
    row.put("recCreator", "tester");
    return row;
  }

  private static EiInfo call(String service, String method, EiInfo inInfo) {
    // Sets the routing keys on the caller's own EiInfo, so a reused input keeps the last service
    // and method set on it.
    inInfo.set(EiConstant.serviceName, service);
    inInfo.set(EiConstant.methodName, method);
    return XLocalManager.call(inInfo);
  }

  /**
   * Each map becomes one row of the result block, in the order given.
   */
  private static EiInfo rows(Map<String, Object>... rows) {
    EiInfo inInfo = new EiInfo();
    EiBlock block = inInfo.addBlock(EiConstant.resultBlock);
    for (Map<String, Object> row : rows) {
      block.addRow(row);
    }
    return inInfo;
  }

  private static List<Map> query(String loginName) {
    EiInfo inInfo = new EiInfo();
    inInfo.set("inqu_status-0-loginName", loginName);
    EiInfo outInfo = call("XS01", "query", inInfo);
    // XS01's query reports status 1 even when no row matches, and the empty-result checks below
    // rely on that.
    assertEquals(1, outInfo.getStatus());
    return outInfo.getBlock(EiConstant.resultBlock).getRows();
  }

  @Test
  public void userPageAddsUsersThatListAndSignIn() {
    EiInfo outInfo = call("XS01", "insert", rows(user("pageuser1", "Pwd-1", "Pwd-1"), user("pageuser2", "Pwd-2", "Pwd-2")));
    assertTrue(outInfo.getMsg(), outInfo.getStatus() >= 0);

    List<Map> users = query("pageuser");
    // "pageuser" matches both new logins. The creator is the signed-in admin, and the stored
    // password is not the plain text sent.
    assertEquals(2, users.size());
    assertEquals("admin", users.get(0).get("recCreator"));
    assertNotEquals("Pwd-1", users.get(0).get("password"));

    assertEquals("pageuser2", signIn("pageuser2", "Pwd-2").getName());
    // A user made through the page signs in without ROLE_ADMIN, while admin has it.
    assertFalse(signIn("pageuser2", "Pwd-2").getAuthorities().toString().contains("ROLE_ADMIN"));
    assertTrue(signIn("admin", "admin").getAuthorities().toString().contains("ROLE_ADMIN"));
  }

  @Test
  public void wrongPasswordAndLockedUserAreRefused() {
    try {
      // The test passes when the exception is caught; only signing in successfully reaches fail.
      signIn("admin", "wrong");
      fail("wrong password signed in");
    } catch (BadCredentialsException expected) {
    }
    Map<String, Object> locked = user("lockeduser", "Pwd-3", "Pwd-3");
    // isLocked "-1" marks the user locked, so even the right password gets a LockedException.
    locked.put("isLocked", "-1");
    assertTrue(call("XS01", "insert", rows(locked)).getStatus() >= 0);
    try {
      signIn("lockeduser", "Pwd-3");
      fail("locked user signed in");
    } catch (LockedException expected) {
    }
  }

  @Test
  public void userPageUpdatesUser() {
    call("XS01", "insert", rows(user("renamed", "Pwd-4", "Pwd-4")));
    // The row carries only loginName and userName. The revisor is then read back as the signed-in
    // admin.
    Map<String, Object> row = new HashMap<>();
    row.put("loginName", "renamed");
    row.put("userName", "新名字");
    EiInfo outInfo = call("XS01", "update", rows(row));
    assertTrue(outInfo.getMsg(), outInfo.getStatus() >= 0);
    Map user = query("renamed").get(0);
    assertEquals("新名字", user.get("userName"));
    assertEquals("admin", user.get("recRevisor"));
  }

  @Test
  public void insertUserRefusesBadInput() {
    // Mismatched passwords, an existing login, a missing recCreator and an empty input are each
    // refused with -1, and none of them stores a user.
    EiInfo outInfo = call("XSUserManage", "insertUser", rows(user("mismatch", "Pwd-5", "Pwd-6")));
    assertEquals(-1, outInfo.getStatus());
    assertEquals("注册失败！两次输入的密码不一致", outInfo.getMsg());

    outInfo = call("XSUserManage", "insertUser", rows(user("admin", "Pwd-7", "Pwd-7")));
    assertEquals(-1, outInfo.getStatus());
    assertEquals("注册失败！该用户已经存在", outInfo.getMsg());

    Map<String, Object> noCreator = user("nocreator", "Pwd-8", "Pwd-8");
    noCreator.remove("recCreator");
    outInfo = call("XSUserManage", "insertUser", rows(noCreator));
    assertEquals(-1, outInfo.getStatus());

    assertEquals(-1, call("XSUserManage", "insertUser", new EiInfo()).getStatus());
    assertTrue(query("mismatch").isEmpty());
    assertTrue(query("nocreator").isEmpty());
  }

  @Test
  public void insertUserTakesListAndSystemDefaultPassword() {
    // The user comes in a "list" attribute rather than a block, with null passwords. SystemDefault
    // mode then lets it sign in with its login name as the password.
    Map<String, Object> row = user("apiuser", null, null);
    List<Map<String, Object>> list = new ArrayList<>();
    list.add(row);
    EiInfo inInfo = new EiInfo();
    inInfo.set("list", list);
    inInfo.set("passwordMode", "SystemDefault");
    EiInfo outInfo = call("XSUserManage", "insertUser", inInfo);
    assertTrue(outInfo.getMsg(), outInfo.getStatus() >= 0);
    assertEquals("apiuser", signIn("apiuser", "apiuser").getName());
  }

  @Test
  public void userPageDeletesUserOnlyOutsideGroups() {
    call("XS01", "insert", rows(user("leaver", "Pwd-9", "Pwd-9")));
    Map<String, Object> member = new HashMap<>();
    member.put("memberName", "leaver");
    member.put("parentName", "ADMIN");
    member.put("memberType", "USER");
    member.put("recCreator", "tester");
    EiInfo outInfo = call("XSUserManage", "insertGroupMember", rows(member));
    assertTrue(outInfo.getMsg(), outInfo.getStatus() >= 0);

    Map<String, Object> row = new HashMap<>();
    row.put("loginName", "leaver");
    // Deleting a user who belongs to a group is refused, and the user is still listed afterwards.
    assertEquals(-1, call("XS01", "delete", rows(row)).getStatus());
    assertEquals(1, query("leaver").size());

    // The same member map is reused with a revisor added, so the group membership is removed
    // before the delete is tried again.
    member.put("recRevisor", "tester");
    outInfo = call("XSUserManage", "deleteGroupMember", rows(member));
    assertTrue(outInfo.getMsg(), outInfo.getStatus() >= 0);
    outInfo = call("XS01", "delete", rows(row));
    assertTrue(outInfo.getMsg(), outInfo.getStatus() >= 0);
    assertTrue(query("leaver").isEmpty());
  }

  @Test
  public void deleteGroupMemberTakesMemberIdWithParentName() {
    call("XS01", "insert", rows(user("byid", "Pwd-10", "Pwd-10")));
    Map<String, Object> group = new HashMap<>();
    group.put("groupEname", "BYIDG");
    group.put("groupCname", "按编号");
    group.put("recCreator", "tester");
    assertTrue(call("XSUserManage", "insertUserGroup", rows(group)).getStatus() >= 0);
    Map<String, Object> member = new HashMap<>();
    member.put("memberName", "byid");
    member.put("parentName", "BYIDG");
    member.put("memberType", "USER");
    member.put("recCreator", "tester");
    assertTrue(call("XSUserManage", "insertGroupMember", rows(member)).getStatus() >= 0);

    Map<String, Object> byId = new HashMap<>();
    // memberId takes the user's userId from XS01 in place of memberName, and parentName still
    // names the group.
    byId.put("memberId", query("byid").get(0).get("userId"));
    byId.put("parentName", "BYIDG");
    byId.put("memberType", "USER");
    byId.put("recRevisor", "tester");
    EiInfo outInfo = call("XSUserManage", "deleteGroupMember", rows(byId));
    assertTrue(outInfo.getMsg(), outInfo.getStatus() >= 0);
  }

  @Test
  public void userReadApiAnswersByServiceId() {
    EiInfo inInfo = new EiInfo();
    // Called by service id through XServiceManager. S_XS_10 lists the ADMIN group with admin
    // first, and S_XS_03 gives status 0 for an unknown login.
    inInfo.set(EiConstant.serviceId, "S_XS_10");
    inInfo.set("groupEname", "ADMIN");
    EiInfo outInfo = XServiceManager.call(inInfo);
    assertEquals(outInfo.getMsg(), 1, outInfo.getStatus());
    assertEquals("admin", ((Map) ((List) outInfo.get("result")).get(0)).get("loginName"));

    inInfo = new EiInfo();
    inInfo.set(EiConstant.serviceId, "S_XS_03");
    inInfo.set("loginName", "nobody");
    assertEquals(0, XServiceManager.call(inInfo).getStatus());
  }
}
