/*
 * Tests the authorization services through XLocalManager: resources and resource groups (XS04,
 * XS05, XS06), grants (XS16, XS0703, XS0707, XS0711), permission and authorization queries
 * (XSAuthorization, XS18, XS0701, XS99), menu, grant and manage-scope trees, and sync and page
 * views. Static helpers build EiInfo rows and attributes, set the service and method names, and
 * assert a non-negative status. resource, userInGroup and grant combine these into fixtures named
 * with a per-test prefix such as T4 or t4. Every test starts signed in as admin, and signIn can
 * switch users mid-test. Both the Spring Security context and the UserSession login name are set,
 * and both are cleared after each test.
 */
package com.renrirex.xservices.xs;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiConstant;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.service.soa.XLocalManager;
import com.renrirex.iplat4j.core.service.soa.XServiceManager;
import com.renrirex.iplat4j.core.web.threadlocal.UserSession;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Resources, resource groups, grants, permission checks, menus and caches (xs) as the program joins them. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class XSAuthorizationTest {

  /**
   * The admin session is where rows that give no recCreator get admin, as the first test asserts.
   */
  @Before
  public void signInAsAdministrator() {
    signIn("admin");
  }

  @After
  public void signOut() {
    // Both stores are cleared so a user signed in by one test does not carry over into the next.
    SecurityContextHolder.clearContext();
    UserSession.getData().clear();
  }

  private static void signIn(String loginName) {
    // The token carries only the login name, with no credentials; UserSession holds the same name
    // under iplat4j_loginName.
    SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(loginName, null));
    UserSession.setProperty("iplat4j_loginName", loginName);
  }

  /**
   * Builds a map from alternating key and value arguments; an odd count throws
   * ArrayIndexOutOfBoundsException.
   */
  private static Map<String, Object> row(Object... keysAndValues) {
    Map<String, Object> row = new HashMap<>();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      row.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    return row;
  }

  /**
   * Each map becomes one row of the result block, in argument order.
   */
  private static EiInfo rows(Map... rows) {
    EiInfo inInfo = new EiInfo();
    EiBlock block = inInfo.addBlock(EiConstant.resultBlock);
    for (Map row : rows) {
      block.addRow(row);
    }
    return inInfo;
  }

  /**
   * Puts the pairs into the EiInfo attributes rather than into a block.
   */
  private static EiInfo attrs(Object... keysAndValues) {
    EiInfo inInfo = new EiInfo();
    inInfo.getAttr().putAll(row(keysAndValues));
    return inInfo;
  }

  private static EiInfo call(String service, String method, EiInfo inInfo) {
    inInfo.set(EiConstant.serviceName, service);
    inInfo.set(EiConstant.methodName, method);
    return XLocalManager.call(inInfo);
  }

  /**
   * Fails the test with the service's message when the status is negative, and otherwise passes
   * the EiInfo through.
   */
  private static EiInfo ok(EiInfo outInfo) {
    assertTrue(outInfo.getMsg(), outInfo.getStatus() >= 0);
    return outInfo;
  }

  private static List<Object> values(List rows, String key) {
    List<Object> values = new ArrayList<>();
    for (Object row : rows) {
      values.add(((Map) row).get(key));
    }
    return values;
  }

  /**
   * The inqu arguments form the single row of the inqu_status block. The named block of the answer
   * is returned, so callers pick result, resultA, resultB and so on.
   */
  private static List<Map> query(String service, String method, String block, Object... inqu) {
    EiInfo inInfo = new EiInfo();
    inInfo.addBlock("inqu_status").addRow(row(inqu));
    return ok(call(service, method, inInfo)).getBlock(block).getRows();
  }

  private static void resource(String resourceEname, String type) {
    ok(call("XS04", "insert", rows(row("resourceEname", resourceEname, "resourceCname", resourceEname, "type", type))));
  }

  /**
   * The first row of the group search is taken, so an unknown group throws
   * IndexOutOfBoundsException.
   */
  private static String groupId(String groupEname) {
    return (String) query("XS0704", "queryForMemberGroups", "resultA", "groupEname", groupEname)
        .get(0).get("groupId");
  }

  private static void userInGroup(String loginName, String groupEname) {
    // The group is created only when the search finds none, so several users can join one group
    // across calls. The user insert, however, must succeed each time, which needs a new login
    // name.
    ok(call("XS01", "insert", rows(row("loginName", loginName, "userName", loginName, "password", "Pwd-1", "rePass", "Pwd-1"))));
    if (query("XS0704", "queryForMemberGroups", "resultA", "groupEname", groupEname).isEmpty()) {
      ok(call("XSUserManage", "insertUserGroup", rows(row("groupEname", groupEname, "groupCname", groupEname, "recCreator", "t"))));
    }
    ok(call("XSUserManage", "insertGroupMember",
        rows(row("memberName", loginName, "parentName", groupEname, "memberType", "USER", "recCreator", "t"))));
  }

  private static void grant(String subjectName, String subjectType, String objectName, String objectType, String operation) {
    ok(call("XS16", "insert", rows(row("subjectName", subjectName, "subjectType", subjectType, "objectName", objectName,
        "objectType", objectType, "operationType", operation, "recCreator", "admin"))));
  }

  /**
   * Returns the raw status, which the tests compare with 1 for granted and -1 for refused.
   */
  private static int hasPermission(String loginName, String objectName, String objectType) {
    return call("XSAuthorization", "hasPermission",
        attrs("subjectName", loginName, "objectName", objectName, "objectType", objectType)).getStatus();
  }

  @Test
  public void resourcePageRegistersUpdatesAndRefusesBadInput() {
    resource("T1.RES", "URL");
    // A second insert with the same ename is refused with -1, as is an insert without a type. The
    // T1. query below then finds only T1.RES.
    assertEquals(-1, call("XS04", "insert", rows(row("resourceEname", "T1.RES", "type", "URL"))).getStatus());
    assertEquals(-1, call("XS04", "insert", rows(row("resourceEname", "T1.NOTYPE"))).getStatus());
    List<Map> found = query("XS04", "query", "result", "resourceEname", "T1.");
    assertEquals(Arrays.asList("T1.RES"), values(found, "resourceEname"));
    // recCreator was not given, yet it comes back as admin.
    assertEquals("admin", found.get(0).get("recCreator"));

    ok(call("XS04", "update", rows(row("resourceEname", "T1.RES", "resourceCname", "资源一", "type", "URL", "recRevisor", "tester"))));
    found = query("XS04", "query", "result", "resourceEname", "T1.");
    assertEquals(Arrays.asList("tester", "资源一"), Arrays.asList(found.get(0).get("recRevisor"), found.get(0).get("resourceCname")));
    // getResourceInfo reports the match count in the size attribute.
    assertEquals(1, call("XSResourceManage", "getResourceInfo", attrs("resourceEname", "T1.RES")).get("size"));
    ok(call("XS04", "insert", rows(row("resourceEname", "T1.BLANK", "type", "URL", "recCreator", ""))));
    // A blank recCreator is replaced by admin just like a missing one.
    assertEquals("admin", query("XS04", "query", "result", "resourceEname", "T1.BLANK").get(0).get("recCreator"));
  }

  @Test
  public void deletingResourceRemovesItsMembershipsAndGrants() {
    resource("T2.RES", "URL");
    ok(call("XS05", "insert", rows(row("resourceGroupEname", "T2GROUP", "resourceGroupCname", "组二"))));
    ok(call("XS06", "insert", rows(row("resourceMemberEname", "T2.RES", "resourceParentEname", "T2GROUP",
        "memberType", "RESOURCE"))));
    grant("ADMIN", "USER_GROUP", "T2.RES", "RESOURCE", "ACCESS");
    String resourceId = (String) query("XS04", "query", "result", "resourceEname", "T2.RES").get(0).get("resourceId");
    // The resource's id appears as objectId in exactly one grant, the one made above.
    assertEquals(1, query("XS07", "query", "result", "objectId", resourceId).size());

    // Deleting the resource also removes its group membership and its grants.
    ok(call("XS04", "delete", rows(row("resourceEname", "T2.RES", "recRevisor", "admin"))));
    assertTrue(query("XS04", "query", "result", "resourceEname", "T2.RES").isEmpty());
    assertTrue(query("XS06", "query", "result", "resourceMemberId", resourceId).isEmpty());
    assertTrue(query("XS07", "query", "result", "objectId", resourceId).isEmpty());
  }

  @Test
  public void resourceGroupsTakeMembersByNameAndKeepThemUntilRemoved() {
    EiInfo inInfo = new EiInfo();
    // Creates the group through the S_XS_40 service id, with the rows in a list attribute, instead
    // of a page service name and method.
    inInfo.set("list", new ArrayList<>(Arrays.asList(row("resourceGroupEname", "T3GROUP", "recCreator", "fa"))));
    inInfo.set(EiConstant.serviceId, "S_XS_40");
    ok(XServiceManager.call(inInfo));
    resource("T3.RES", "URL");
    Map member = row("resourceParentEname", "ROOT", "resourceMemberEname", "T3GROUP", "memberType", "RESOURCE_GROUP",
        "recCreator", "fa");
    ok(call("XSResourceManage", "insertResourceGroupMember", rows(member)));
    // The same membership a second time is refused with -1. A copy of the map is passed rather
    // than the one already used.
    assertEquals(-1, call("XSResourceManage", "insertResourceGroupMember", rows(new HashMap(member))).getStatus());
    ok(call("XS06", "insert", rows(row("resourceMemberEname", "T3.RES", "resourceParentEname", "T3GROUP",
        "memberType", "RESOURCE"))));

    Map group = query("XS05", "query", "result", "resourceGroupEname", "T3GROUP").get(0);
    String groupId = (String) group.get("resourceGroupId");
    assertEquals(Arrays.asList("T3.RES"), values(query("XS06", "query", "result", "resourceParentId", groupId), "memberEname"));
    group.put("resourceGroupCname", "组三");
    ok(call("XS05", "update", rows(group)));
    assertEquals("组三", query("XS05", "query", "result", "resourceGroupId", groupId).get(0).get("resourceGroupCname"));

    // A group that still holds members cannot be deleted. Removing it from the tree with
    // deleteGroupFromTree first lets the delete succeed.
    assertEquals(-1, call("XS05", "delete", rows(row("resourceGroupId", groupId))).getStatus());
    ok(call("XS06", "deleteGroupFromTree", attrs("resourceMemberId", groupId)));
    ok(call("XS05", "delete", rows(row("resourceGroupId", groupId))));
    assertTrue(query("XS05", "query", "result", "resourceGroupId", groupId).isEmpty());
  }

  @Test
  public void grantDecidesPermissionOfMembersAndTakesEffectWhenCacheCleared() {
    userInGroup("t4user", "T4GROUP");
    userInGroup("t4out", "T4OTHER");
    resource("T4.PAGE", "PAGE");
    ok(call("XS05", "insert", rows(row("resourceGroupEname", "T4RG"))));
    ok(call("XS06", "insert", rows(row("resourceMemberEname", "T4.PAGE", "resourceParentEname", "T4RG",
        "memberType", "RESOURCE"))));
    // The grant goes to the resource group T4RG, not to the page, so t4user's access comes only
    // through T4RG holding T4.PAGE.
    grant("T4GROUP", "USER_GROUP", "T4RG", "RESOURCE_GROUP", "ACCESS");
    assertEquals(Arrays.asList("T4GROUP"), values(query("XS16", "query", "result", "objectName", "T4RG"), "subjectName"));

    // t4user gets 1 through the group grant. t4out, in another group, and the wrong object type
    // BUTTON get -1. admin gets 1 without any grant. An unknown user and a call without objectName
    // get -1.
    assertEquals(1, hasPermission("t4user", "T4.PAGE", "PAGE"));
    assertEquals(-1, hasPermission("t4out", "T4.PAGE", "PAGE"));
    assertEquals(-1, hasPermission("t4user", "T4.PAGE", "BUTTON"));
    assertEquals(1, hasPermission("admin", "T4.PAGE", "PAGE"));
    assertEquals(-1, hasPermission("nobody", "T4.PAGE", "PAGE"));
    assertEquals(-1, call("XSAuthorization", "hasPermission", attrs("subjectName", "t4user")).getStatus());
    assertEquals(Arrays.asList("T4.PAGE"), values(query("XS18", "query", "result", "loginName", "t4user"), "resourceEname"));

    ok(call("XS06", "delete", rows(row("resourceMemberEname", "T4.PAGE", "resourceParentEname", "T4RG",
        "memberType", "RESOURCE"))));
    // After the page leaves T4RG, the check still answers 1 until the authorization cache is
    // cleared; from then on, both the check and XS18 show no access.
    assertEquals(1, hasPermission("t4user", "T4.PAGE", "PAGE"));
    ok(call("XSCacheManage", "clearAuthorizationCache", new EiInfo()));
    assertEquals(-1, hasPermission("t4user", "T4.PAGE", "PAGE"));
    assertTrue(query("XS18", "query", "result", "loginName", "t4user").isEmpty());

    // A direct grant on the page; queryUserAuth reports the signed-in user's resources, so t4user
    // is signed in first.
    grant("T4GROUP", "USER_GROUP", "T4.PAGE", "RESOURCE", "ACCESS");
    signIn("t4user");
    assertEquals(Arrays.asList("T4.PAGE"), values((List) ok(call("XS0701", "queryUserAuth", new EiInfo())).get("resultRes"),
        "resourceEname"));
    ok(call("XS18", "refreshAuthCache", attrs("loginName", "t4user")));
    ok(call("XSUserManage", "deleteGroupMember", rows(row("memberName", "t4user", "parentName", "T4GROUP",
        "memberType", "USER", "recRevisor", "t"))));
    // Once t4user leaves T4GROUP, queryUserAuth returns an empty list.
    assertEquals(Collections.emptyList(), ok(call("XS0701", "queryUserAuth", new EiInfo())).get("resultRes"));
  }

  @Test
  public void menuTreeShowsGrantedAndOpenPagesOnly() {
    userInGroup("t5user", "T5GROUP");
    // XS05 is both a page code and a resource name here; granting it puts XS05 into t5user's XS
    // menu.
    resource("XS05", "PAGE");
    grant("T5GROUP", "USER_GROUP", "XS05", "RESOURCE", "ACCESS");

    EiInfo outInfo = ok(call("XSAuthorization", "getAuthMenuTreeList", attrs("loginName", "t5user", "p", "XS")));
    // XS0104 appears without any grant, for t5user here and for t5open below. p "$" returns the
    // top level, XS. admin sees 5 entries under XS.
    assertEquals(Arrays.asList("XS05", "XS0104"), values((List) outInfo.get("result"), "label"));
    outInfo = call("XSAuthorization", "getAuthMenuTreeList", attrs("loginName", "t5user", "p", "$"));
    assertEquals(Arrays.asList("XS"), values((List) outInfo.get("result"), "label"));
    outInfo = call("XSAuthorization", "getAuthMenuTreeList", attrs("loginName", "admin", "p", "XS"));
    assertEquals(5, ((List) outInfo.get("result")).size());

    outInfo = ok(call("XSAuthorization", "getPageAuthenticationByLoginName", attrs("loginName", "t5user")));
    assertTrue(values((List) outInfo.get("result"), "label").contains("XS05"));
    userInGroup("t5open", "T5OPEN");
    outInfo = ok(call("XSAuthorization", "getPageAuthenticationByLoginName", attrs("loginName", "t5open")));
    assertTrue(values((List) outInfo.get("result"), "label").contains("XS0104"));
    // An unknown login name gets status 0 rather than a negative status.
    assertEquals(0, call("XSAuthorization", "getPageAuthenticationByLoginName", attrs("loginName", "nobody")).getStatus());
    String userId = (String) query("XS01", "query", "result", "loginName", "t5user").get(0).get("userId");
    outInfo = ok(call("XSAuthorization", "getUserAuthenticationByUserId", attrs("userId", userId)));
    assertEquals(Arrays.asList("XS05"), values((List) outInfo.get("result"), "objectName"));
    outInfo = ok(call("XSAuthorization", "getUserGroupsByResourceEname", attrs("resourceEname", "XS05")));
    assertEquals(Arrays.asList("T5GROUP"), values((List) outInfo.get("result"), "groupEname"));

    resource("T5.PAGE", "PAGE");
    grant("T5GROUP", "USER_GROUP", "T5.PAGE", "RESOURCE", "ACCESS");
    EiInfo inInfo = new EiInfo();
    inInfo.set("inqu_status-0-userIdForAuthInfo", userId);
    inInfo.addBlock("resultE").set("offset", 10);
    inInfo.getBlock("resultE").set("limit", 1);
    // Both granted pages match; the sql condition on RESOURCE_ENAME below narrows the rows to
    // XS05.
    assertEquals(Arrays.asList("T5.PAGE"), values(ok(call("XS01", "queryUserAuthInfo", inInfo)).getBlock("resultE").getRows(),
        "resourceEname"));
    inInfo.set("inqu_status-0-sql", "RESOURCE_ENAME = &#x2f;XS05&#x2f;");
    assertEquals(Arrays.asList("XS05"), values(ok(call("XS01", "queryUserAuthInfo", inInfo)).getBlock("resultE").getRows(),
        "resourceEname"));
  }

  @Test
  public void groupGrantTreesGrantPagesButtonsAndGroups() {
    ok(call("XSUserManage", "insertUserGroup", rows(row("groupEname", "T6GROUP", "groupCname", "组六", "recCreator", "t"))));
    String groupId = groupId("T6GROUP");
    resource("XS07", "PAGE");
    resource("XS07.INSERT", "BUTTON");
    EiInfo outInfo = call("XS0703", "initLoad", attrs("groupId", groupId));
    // Before any grant, the new group has no nodes in haveAuth, while the page and button appear
    // among the noAuth labels.
    assertTrue(values(outInfo.getBlock("noAuth").getRows(), "label").containsAll(Arrays.asList("XS07.PAGE", "XS07.INSERT")));
    assertTrue(outInfo.getBlock("haveAuth").getRows().isEmpty());

    EiInfo inInfo = attrs("groupId", groupId);
    inInfo.addBlock("haveAuth");
    // One newAuth row grants by text, and the grant then shows as the XS, XS07 and XS07.PAGE path
    // in haveAuth.
    inInfo.addBlock("newAuth").addRow(row("text", "XS07---授权管理"));
    ok(call("XS0703", "updateUserGroupAuth", inInfo));
    outInfo = call("XS0703", "initLoad", attrs("groupId", groupId));
    assertEquals(Arrays.asList("XS", "XS07", "XS07.PAGE"), values(outInfo.getBlock("haveAuth").getRows(), "label"));

    ok(call("XS0707", "updateAuth", attrs("objectName", "XS07.INSERT", "newAuth", groupId)));
    // A repeated grant of the same button to the same group is refused with -1. The group ends
    // with 2 grants, one for the page and one for the button.
    assertEquals(-1, call("XS0707", "updateAuth", attrs("objectName", "XS07.INSERT", "newAuth", groupId)).getStatus());
    assertEquals(2, query("XS07", "query", "result", "subjectId", groupId).size());
    outInfo = call("XS0706", "initLoad", attrs("objectName", "XS07.INSERT"));
    assertTrue(values(outInfo.getBlock("haveAuth").getRows(), "text").contains("T6GROUP--组六"));
  }

  @Test
  public void manageScopeLimitsTreesAndObjectsOfNonAdministrators() {
    userInGroup("t7user", "T7GROUP");
    resource("XS04", "PAGE");
    String groupId = groupId("T7GROUP");
    // XS0711 gives the group scope over XS04; t7user, signed in below, then sees only XS04 under
    // XS in each of the four trees, and only XS at their root.
    ok(call("XS0711", "updateAuth", attrs("groupId", groupId, "newAuth", "XS04")));
    ok(call("XS0713", "initLoad", attrs("groupId", groupId)));
    signIn("t7user");
    EiInfo node = attrs("node", "XS", "groupId", groupId);
    for (String tree : Arrays.asList("XS0705", "XS0709", "XS0712", "XS0714")) {
      List<Map> nodes = ok(call(tree, "query", node)).getBlock("XS").getRows();
      assertEquals(tree, Arrays.asList("XS04"), values(nodes, "label"));
      assertEquals(tree, Arrays.asList("XS"), values(ok(call(tree, "initLoad", new EiInfo())).getBlock("$").getRows(), "label"));
    }
    // Queried without a groupId, XS0712 leaves isAuth unset. The XS block left in node by the
    // loop's calls with the groupId carries isAuth 1.
    assertEquals(null, ok(call("XS0712", "query", attrs("node", "XS"))).getBlock("XS").getRow(0).get("isAuth"));
    assertEquals("1", node.getBlock("XS").getRow(0).get("isAuth"));
    assertEquals(Arrays.asList("XS04"), values(query("XS06", "queryForMemberResource", "resultB"), "resourceEname"));
    assertEquals(Arrays.asList("XS04"), values(query("XS12", "getFilterAuthObject", "resultA"), "objectName"));
    signIn("admin");
    // Back as admin, the same tree shows more than XS04.
    assertTrue(call("XS0705", "query", attrs("node", "XS")).getBlock("XS").getRows().size() > 1);
  }

  /**
   * The group nesting is two levels deep: T9G1 under ROOT, and T9G2 under T9G1, holding the page
   * and the button. The 60-second timeout fails the test rather than letting it run on.
   */
  @Test(timeout = 60000)
  public void nestedResourceGroupsAnswerNonAdministratorsWithFilters() {
    userInGroup("t9user", "T9GROUP");
    resource("T9.PAGE", "PAGE");
    resource("T9.PAGE.B", "BUTTON");
    ok(call("XS05", "insert", rows(row("resourceGroupEname", "T9G1"), row("resourceGroupEname", "T9G2"))));
    ok(call("XS06", "insert", rows(
        row("resourceMemberEname", "T9G1", "resourceParentEname", "ROOT", "memberType", "RESOURCE_GROUP"),
        row("resourceMemberEname", "T9G2", "resourceParentEname", "T9G1", "memberType", "RESOURCE_GROUP"),
        row("resourceMemberEname", "T9.PAGE", "resourceParentEname", "T9G2", "memberType", "RESOURCE"),
        row("resourceMemberEname", "T9.PAGE.B", "resourceParentEname", "T9G2", "memberType", "RESOURCE"))));
    grant("T9GROUP", "USER_GROUP", "T9G1", "RESOURCE_GROUP", "ACCESS");
    grant("T9GROUP", "USER_GROUP", "T9G1", "RESOURCE_GROUP", "MANAGE");
    signIn("t9user");
    ok(call("XS0701", "queryResourceAuth", attrs("resourceEname", "T9.PAGE")));
    // The access grant on T9G1 reaches the button two levels down, through T9G2.
    assertEquals(1, hasPermission("t9user", "T9.PAGE.B", "BUTTON"));
    // The grid lists T9G1 and the two resources, but not T9G2.
    assertEquals(Arrays.asList("T9.PAGE", "T9.PAGE.B", "T9G1"),
        values(query("XS07", "queryForGridObject", "resultA"), "objectName"));
    for (String page : Arrays.asList("XS12", "XS1201", "XS14")) {
      List<Map> found = query(page, "getFilterAuthObject", "resultA", "objectCname", "T9.PAGE.B");
      assertEquals(Arrays.asList("T9.PAGE.B"), values(found, "objectName"));
      // Each of the three pages filters by Chinese name and by object type name; the resource
      // group type name matches only T9G1.
      found = query(page, "getFilterAuthObject", "resultA", "objectTypeName", "资源组");
      assertEquals(Arrays.asList("T9G1"), values(found, "objectName"));
    }
    assertEquals(Arrays.asList("T9G1"),
        values(query("XS06", "queryForMemberResourceGroups", "resultA", "resourceGroupEname", "T9"), "resourceGroupEname"));
  }

  @Test
  public void syncViewsChecksAndPageShellsAnswer() {
    // XS1901 lists XS01 only while it is not yet a registered resource; once it is registered,
    // XS1902 lists it.
    assertTrue(values(query("XS1901", "query", "result"), "resourceEname").contains("XS01"));
    resource("XS01", "PAGE");
    assertTrue(!values(query("XS1901", "query", "result"), "resourceEname").contains("XS01"));
    assertEquals(Arrays.asList("XS01"), values(query("XS1902", "query", "result", "resourceEname", "XS01"), "resourceEname"));
    assertEquals(1, query("XS2001", "query", "result", "resourceEname", "XS04.DELETE").size());
    assertEquals(1, query("XS2101", "query", "result", "resourceEname", "S_XS_40").size());
    assertEquals(1, query("XS2201", "query", "result", "resourceEname", "E_XS_23").size());
    for (String view : Arrays.asList("XS2002", "XS2102", "XS2202")) {
      query(view, "query", "result");
    }
    for (String shell : Arrays.asList("XS08", "XS0802", "XS15", "XS19", "XS20", "XS21", "XS22")) {
      ok(call(shell, "initLoad", new EiInfo()));
    }

    assertEquals(1, call("XS99", "authCheck", attrs("resourceEname", "iplat.ed.subapp")).getStatus());
    // As admin, authCheck answers 1 and three sub-apps are returned. t8user, with no grants, gets
    // -1 from authCheck.
    assertEquals(3, ((List) ok(call("XS99", "getSubAppAuth", new EiInfo())).get("result")).size());
    userInGroup("t8user", "T8GROUP");
    signIn("t8user");
    assertEquals(-1, call("XS99", "authCheck", attrs("resourceEname", "iplat.ed.subapp")).getStatus());
  }
}
