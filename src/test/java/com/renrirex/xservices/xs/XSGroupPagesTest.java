/*
 * Tests the group-membership pages with real sign-ins, so the pages see either an administrator or
 * an ordinary user. setUp creates users, whose password is the login name plus "1", and groups,
 * and resolves each new group's id through XSUser.getAllUserGroups. member links members by name
 * and asserts success, and names pulls one column from a result block. Nothing is rolled back, so
 * each test works with its own prefixed names.
 */
package com.renrirex.xservices.xs;

import com.renrirex.iplat4j.core.ei.EiInfo;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.config.BeanIds;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.renrirex.xservices.xs.XSSelfServiceTest.attrs;
import static com.renrirex.xservices.xs.XSSelfServiceTest.call;
import static com.renrirex.xservices.xs.XSSelfServiceTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Group member pages (XS03, XS0301), manager groups (XS13), system administrators (XS17), a user's groups (XS23). */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class XSGroupPagesTest {

  /**
   * Spring Security's authentication manager bean, which signIn uses to check real credentials.
   */
  @Autowired
  @Qualifier(BeanIds.AUTHENTICATION_MANAGER)
  private AuthenticationManager authenticationManager;

  @Before
  public void signInAsAdministrator() {
    signIn("admin", "admin");
  }

  @After
  public void signOut() {
    SecurityContextHolder.clearContext();
  }

  /**
   * A wrong password makes authenticate throw instead of signing in. The returned token becomes
   * the identity for every later call on this thread.
   */
  private void signIn(String loginName, String password) {
    SecurityContextHolder.getContext().setAuthentication(
        authenticationManager.authenticate(new UsernamePasswordAuthenticationToken(loginName, password)));
  }

  /** Users (password = login name + "1") and groups, each group row "ENAME:TYPE"; returns the group ids. */
  private static List<String> setUp(String[] users, String... groups) {
    for (String user : users) {
      call("XSUserManage", "insertUser", attrs("result-0-loginName", user, "result-0-userName", user,
          "result-0-password", user + "1", "result-0-rePass", user + "1", "result-0-recCreator", "t"));
    }
    List<String> ids = new ArrayList<>();
    for (String group : groups) {
      String[] p = group.split(":");
      // A group string without ":" gets the empty group type.
      call("XSUserManage", "insertUserGroup", attrs("result-0-groupEname", p[0], "result-0-groupCname", p[0],
          "result-0-groupType", p.length > 1 ? p[1] : "", "result-0-recCreator", "t"));
      // The new group's id is the groupId of the first "result" row found for its English name.
      ids.add((String) ((Map) ((List) call("XSUser", "getAllUserGroups", attrs("groupEname", p[0])).get("result")).get(0)).get("groupId"));
    }
    return ids;
  }

  private static void member(String memberName, String parentName, String type) {
    EiInfo outInfo = call("XSUserManage", "insertGroupMember", attrs("result-0-memberName", memberName,
        "result-0-parentName", parentName, "result-0-memberType", type, "result-0-recCreator", "t"));
    // A negative status means the link was refused, and the message becomes the assertion text.
    assertTrue(outInfo.getMsg(), outInfo.getStatus() >= 0);
  }

  private static List<String> names(EiInfo outInfo, String block, String column) {
    List<String> names = new ArrayList<>();
    for (Object row : outInfo.getBlock(block).getRows()) {
      // Values are collected in the block's row order, which the exact list assertions depend on.
      names.add((String) ((Map) row).get(column));
    }
    return names;
  }

  @Test
  public void groupPageAddsListsUpdatesAndRemovesMembers() {
    // The ids come back in argument order: G03_A, G03_B, G03_C.
    List<String> ids = setUp(new String[] {"g03user"}, "G03_A", "G03_B", "G03_C");
    assertEquals("admin", call("XS03", "initLoad", new EiInfo()).get("isAdmin"));
    // One insert adds three links: g03user into A by name, then A into B and into C by id.
    EiInfo outInfo = call("XS03", "insert", attrs("result-0-memberName", "g03user", "result-0-parentId", ids.get(0),
        "result-0-memberType", "USER", "result-1-memberId", ids.get(0), "result-1-parentId", ids.get(1),
        "result-1-memberType", "USER_GROUP", "result-2-memberId", ids.get(0), "result-2-parentId", ids.get(2),
        "result-2-memberType", "USER_GROUP"));
    assertTrue(outInfo.getMsg(), outInfo.getStatus() >= 0);

    assertEquals("该组同时是[G03_B(G03_B), G03_C(G03_C)]的子组,", call("XS03", "queryParentGroups", attrs("groupId", ids.get(0))).getMsg());
    outInfo = call("XS03", "query", attrs("inqu_status-0-parentId", ids.get(0)));
    assertEquals(List.of("g03user"), names(outInfo, "result", "memberEname"));
    // For B and the prefix G03_, resultC holds only G03_C: neither B nor A, which is already in B,
    // appears.
    outInfo = call("XS03", "getMemberGroups", attrs("inqu_status-0-groupId", ids.get(1), "inqu_status-0-groupEname", "G03_"));
    assertEquals(List.of("G03_C"), names(outInfo, "resultC", "groupEname"));
    outInfo = call("XS03", "queryForMemberUsers", attrs("inqu_status-0-loginName", "g03user"));
    assertEquals(List.of("g03user"), names(outInfo, "resultB", "loginName"));
    assertEquals(ids.get(2), call("XS03", "checkGroupFromTree", attrs("groupId", ids.get(2))).get("groupId"));

    outInfo = call("XS03", "update", attrs("result-0-memberId", ids.get(0), "result-0-parentId", ids.get(1), "result-0-sortIndex", 7));
    assertEquals(7, outInfo.getBlock("result").getCell(0, "sortIndex"));
    // Removing A from B leaves C as A's only parent, and the later query shows A has no members
    // left.
    assertTrue(call("XS03", "deleteGroupFromTree", attrs("groupId", ids.get(0), "parentId", ids.get(1))).getStatus() >= 0);
    outInfo = call("XS03", "query", attrs("inqu_status-0-memberId", ids.get(0)));
    assertEquals(List.of("G03_C"), names(outInfo, "result", "parentEname"));
    assertTrue(call("XS03", "query", attrs("inqu_status-0-parentId", ids.get(0))).getBlock("result").getRows().isEmpty());
  }

  @Test
  public void groupPageV2AddsAndDeletesSubgroups() {
    List<String> ids = setUp(new String[] {"g0301user"}, "GV2_P");
    EiInfo outInfo = call("XS0301", "insertUserGroup", attrs("parentId", ids.get(0), "inqu_status-0-groupEname2", "GV2_S",
        "inqu_status-0-groupCname2", "子组", "inqu_status-0-groupType2", ""));
    // A status of exactly 1 means the subgroup was created, and its new id comes back in the
    // inqu_status block.
    assertEquals(outInfo.getMsg(), 1, outInfo.getStatus());
    String subId = (String) outInfo.getBlock("inqu_status").getCell(0, "groupId");
    outInfo = call("XS0301", "insert", attrs("result-0-memberName", "g0301user", "result-0-parentName", "GV2_S",
        "result-0-memberType", "USER", "result-0-recCreator", "t"));
    assertTrue(outInfo.getMsg(), outInfo.getStatus() >= 0);
    assertEquals(List.of("GV2_S"), names(call("XS0301", "query", attrs("inqu_status-0-parentId", ids.get(0))), "result", "memberEname"));

    // Deleting the subgroup from the tree removes the group itself, so lookups by its name and by
    // its member's login return status 0.
    assertEquals("删除成功！", call("XS0301", "deleteGroupFromTree", attrs("groupId", subId, "parentId", ids.get(0))).getMsg());
    assertEquals(0, call("XSUser", "getAllUserGroups", attrs("groupEname", "GV2_S")).getStatus());
    assertEquals(0, call("XSUser", "getParentGroupsByLoginName", attrs("loginName", "g0301user", "groupType", "")).getStatus());
  }

  @Test
  public void managersSeeTheGroupsTheirManagerGroupManages() {
    List<String> ids = setUp(new String[] {"g13mgr"}, "G13_M:MANAGERGROUP", "G13_X");
    // G13_X is given G13_M as its managing group, and g13mgr joins G13_M.
    call("XSUserManage", "updateUserGroup", attrs("result-0-groupEname", "G13_X", "result-0-manageGroupEname", "G13_M",
        "result-0-recRevisor", "t"));
    call("XS03", "insert", attrs("result-0-memberName", "g13mgr", "result-0-parentId", ids.get(0), "result-0-memberType", "USER"));
    assertTrue(names(call("XS13", "query", new EiInfo()), "result", "memberEname").contains("g13mgr"));
    assertEquals(List.of("G13_X"), names(call("XS13", "getSearchGroups", attrs("parentId", ids.get(0))), "resultC", "groupEname"));

    // As g13mgr, XS03 is no longer in admin mode, and queryForMemberGroups lists the managed group
    // G13_X rather than G13_M.
    signIn("g13mgr", "g13mgr1");
    assertEquals("notAdmin", call("XS03", "initLoad", new EiInfo()).get("isAdmin"));
    assertEquals(List.of("G13_M"), names(call("XS13", "queryForMemberGroups", new EiInfo()), "resultA", "groupEname"));
    assertEquals(List.of("G13_X"), names(call("XS03", "queryForMemberGroups", new EiInfo()), "resultA", "groupEname"));

    // Signs back in as admin before removing the manager, because the removal runs as the
    // signed-in user.
    signIn("admin", "admin");
    String userId = (String) ((Map) call("XSUser", "getUser", attrs("loginName", "g13mgr")).get("result")).get("userId");
    assertTrue(call("XS13", "delete", attrs("result-0-memberId", userId, "result-0-parentId", ids.get(0),
        "result-0-memberType", "USER")).getStatus() >= 0);
    assertTrue(!names(call("XS13", "query", new EiInfo()), "result", "memberEname").contains("g13mgr"));
  }

  @Test
  public void systemAdministratorsAreAddedOnceAndRemoved() {
    setUp(new String[] {"xs17admin"});
    String userId = (String) ((Map) call("XSUser", "getUser", attrs("loginName", "xs17admin")).get("result")).get("userId");
    EiInfo add = attrs("result-0-memberId", userId);
    assertEquals("新增1条记录成功", call("XS17", "insert", add).getMsg());
    // Adding the same user again is refused with the "already exists" message.
    assertEquals("第1条新增失败，管理员已存在！", call("XS17", "insert", attrs("result-0-memberId", userId)).getMsg());
    assertEquals(List.of("xs17admin"), names(call("XS17", "query", attrs("inqu_status-0-loginName", "xs17")), "result", "memberEname"));
    signIn("xs17admin", "xs17admin1");
    // Membership in the XS17 administrator list puts XS03 in admin mode for that user.
    assertEquals("admin", call("XS03", "initLoad", new EiInfo()).get("isAdmin"));

    assertEquals(1, call("XS17", "delete", attrs("result-0-memberId", userId)).getStatus());
    assertEquals("该用户信息不存在，删除失败！", call("XS17", "delete", attrs("result-0-memberId", userId)).getMsg());
    // The session still belongs to xs17admin, who is no longer an administrator after the delete.
    assertEquals("notAdmin", call("XS03", "initLoad", new EiInfo()).get("isAdmin"));
  }

  @Test
  public void usersGroupsDirectAboveAndAll() {
    setUp(new String[] {"g23user"}, "G23_D", "G23_U", "G23_T");
    // Builds the chain g23user in D, D in U and U in T.
    member("g23user", "G23_D", "USER");
    member("G23_D", "G23_U", "USER_GROUP");
    member("G23_U", "G23_T", "USER_GROUP");
    EiInfo inqu = attrs("inqu_status-0-loginName2", "g23user");
    // queryA returns only the direct group, while queryB returns the groups above it in name
    // order.
    assertEquals(List.of("G23_D"), names(call("XS23", "queryA", inqu), "resultA", "groupEname"));
    assertEquals(List.of("G23_T", "G23_U"), names(call("XS23", "queryB", inqu), "resultB", "groupEname"));
    EiInfo all = call("XS23", "queryAllParentGroups", inqu);
    assertEquals(List.of("G23_D", "G23_T", "G23_U"), names(all, "resultC", "groupEname"));
    // queryAllParentGroups returns the direct group and every ancestor, three here, and puts that
    // count on the block.
    assertEquals(3, all.getBlock("resultC").get("count"));
    assertEquals("该用户不存在,请重新输入!", call("XS23", "queryA", attrs("inqu_status-0-loginName2", "nobody23")).getMsg());
  }
}
