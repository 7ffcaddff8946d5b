/*
 * Tests how data-set conditions, their grants to user groups and posts work together, by calling
 * named services through the shared call, attrs and row helpers and checking status codes and
 * returned rows. Every test starts signed in as the administrator, which sets both the security
 * context and the iplat4j_loginName session property. The After step clears both, so a test that
 * switches user leaves nothing behind. Fixtures build in order: userInGroup makes a user, group
 * and membership, and grant then adds a DATAS resource, a condition and its grant to that group's
 * id.
 */
package com.renrirex.xservices.xs;

import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.web.threadlocal.UserSession;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import javax.sql.DataSource;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.renrirex.xservices.xs.XSSelfServiceTest.attrs;
import static com.renrirex.xservices.xs.XSSelfServiceTest.call;
import static com.renrirex.xservices.xs.XSSelfServiceTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Data-set conditions and grants (XS09, XS10, XSDA01, XSDatasManager) and posts (XSPO*) as the program joins them. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class XSDataSetAndPostTest {

  /**
   * Used only by the post test, to add and remove one row of ED_XM_EVENT_SERVICE directly around a
   * single service call.
   */
  @Autowired
  private DataSource dataSource;

  @Before
  public void signInAsAdministrator() {
    // Tests that switch user with signIn must switch back to admin if later calls in the same test
    // need the administrator, as the group-condition test does.
    signIn("admin");
  }

  @After
  public void signOut() {
    // signIn sets both the security context and the session, so both are cleared; clearing only
    // one would carry a login name into the next test.
    SecurityContextHolder.clearContext();
    UserSession.getData().clear();
  }

  private static void signIn(String loginName) {
    // The token goes straight into the context with null credentials and is never passed to an
    // authentication manager, so no password is checked.
    SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(loginName, null));
    // Keeps the session's login name in step with the security context, so both name the same
    // user.
    UserSession.setProperty("iplat4j_loginName", loginName);
  }

  private static EiInfo ok(EiInfo outInfo) {
    // A status of zero or more passes. The service message is the assertion text, so a failure
    // shows why the service refused.
    assertTrue(outInfo.getMsg(), outInfo.getStatus() >= 0);
    return outInfo;
  }

  /**
   * Reads one key from each row in order. A row without the key adds null, so the result always
   * has as many entries as there are rows. A row that is not a Map throws ClassCastException.
   */
  private static List<Object> values(List rows, String key) {
    List<Object> values = new ArrayList<>();
    for (Object row : rows) {
      values.add(((Map) row).get(key));
    }
    return values;
  }

  private static List<Object> values(EiInfo outInfo, String block, String key) {
    return values(outInfo.getBlock(block).getRows(), key);
  }

  /** A user (userGroupEname as given) in a new group; returns the group's id. */
  private static String userInGroup(String loginName, String userGroupEname, String groupEname) {
    // Password and rePass are equal so the insert is not refused for a mismatch. userGroupEname is
    // stored as given; callers pass " " when the user's own group field should stay blank.
    ok(call("XSUserManage", "insertUser", attrs("result-0-loginName", loginName, "result-0-userName", loginName,
        "result-0-password", "Pwd-1", "result-0-rePass", "Pwd-1", "result-0-userGroupEname", userGroupEname,
        "result-0-recCreator", "t")));
    // A null group name stops after the user is made and returns null. Callers use this for users
    // that must belong to no group.
    if (groupEname == null) {
      return null;
    }
    ok(call("XSUserManage", "insertUserGroup", attrs("result-0-groupEname", groupEname, "result-0-groupCname",
        groupEname, "result-0-recCreator", "t")));
    // Joins the user to the new group by names as a USER member. This must come after both the
    // user and the group exist.
    ok(call("XSUserManage", "insertGroupMember", attrs("result-0-memberName", loginName, "result-0-parentName",
        groupEname, "result-0-memberType", "USER", "result-0-recCreator", "t")));
    // Takes the first row that getAllUserGroups returns for this name. The test names are unique,
    // so that row is the group just made.
    return (String) ((Map) ((List) call("XSUser", "getAllUserGroups", attrs("groupEname", groupEname))
        .get("result")).get(0)).get("groupId");
  }

  /** A data-set resource, a condition on it and its grant to the group (through the page given); the resource id. */
  private static String grant(String page, String resourceEname, String sqlId, String sqlText, String groupId) {
    // The resource is typed DATAS, and the condition is stored under sqlId before any grant names
    // that id.
    ok(call("XS04", "insert", attrs("result-0-resourceEname", resourceEname, "result-0-type", "DATAS")));
    ok(call("XS09", "insert", attrs("result-0-sqlId", sqlId, "result-0-sqlText", sqlText)));
    // The new resource's id is read back by its ename, since the grant row needs the id and not
    // the name.
    String resourceId = (String) call("XS04", "query", attrs("inqu_status-0-resourceEname", resourceEname))
        .getBlock("result").getRow(0).get("resourceId");
    // Links condition, resource and group. authObjectId is a single space here; the resource-type
    // test passes a page id in that field instead.
    ok(call(page, "insert", attrs("result-0-sqlId", sqlId, "result-0-authResourceId", resourceId,
        "result-0-authGroupId", groupId, "result-0-authObjectId", " ")));
    return resourceId;
  }

  /**
   * Every data-set check in these tests names the user and the resource by login name and ename
   * only.
   */
  private static EiInfo datas(String method, String loginName, String resourceEname) {
    return call("XSDatasManager", method, attrs("loginName", loginName, "resourceEname", resourceEname));
  }

  @Test
  public void conditionPageKeepsOneConditionPerId() {
    ok(call("XS09", "insert", attrs("result-0-sqlId", "DS1_SQL", "result-0-sqlText", "= 'A'")));
    // A second insert under the same sqlId is refused with -1, so an id holds only one condition.
    assertEquals(-1, call("XS09", "insert", attrs("result-0-sqlId", "DS1_SQL", "result-0-sqlText", "= 'B'")).getStatus());
    ok(call("XS09", "update", attrs("result-0-sqlId", "DS1_SQL", "result-0-sqlText", "= 'C'", "result-0-archiveFlag", "0")));
    // Read through XSDA01, the condition shows the updated text "= 'C'", not the inserted "= 'A'"
    // or the refused "= 'B'".
    EiInfo outInfo = ok(call("XSDA01", "queryForSqlId", attrs("inqu_status-0-authSqlId", "DS1_SQL")));
    assertEquals(Arrays.asList("= 'C'"), values(outInfo, "resultSqlId", "sqlText"));
    ok(call("XS09", "delete", attrs("result-0-sqlId", "DS1_SQL")));
    assertTrue(call("XS09", "query", attrs("inqu_status-0-sqlId", "DS1_SQL")).getBlock("result").getRows().isEmpty());
    // archiveFlag is given as "1" on insert and is read back unchanged on the next line.
    ok(call("XS09", "insert", attrs("result-0-sqlId", "DS1_ARC", "result-0-sqlText", "= 'A'", "result-0-archiveFlag", "1")));
    assertEquals(Arrays.asList("1"), values(call("XS09", "query", attrs("inqu_status-0-sqlId", "DS1_ARC")), "result", "archiveFlag"));
  }

  @Test
  public void groupConditionLetsMembersPassStopsOutsidersAndNarrowsMemberList() {
    // ds2in's own userGroupEname field is DS2G, the same name as its group.
    String groupId = userInGroup("ds2in", "DS2G", "DS2G");
    userInGroup("ds2out", " ", null);
    // The resource ename matches a user field name, and its condition is the tail of a comparison,
    // IN ('DS2G').
    String resourceId = grant("XS10", "userGroupEname", "DS2_SQL", "IN ('DS2G')", groupId);

    EiInfo outInfo = datas("hasDatasAccess", "ds2in", "userGroupEname");
    // The member gets status 1 with the condition rows, the outsider gets 0, and a blank resource
    // name gets -1. These are three separate outcomes.
    assertEquals(1, outInfo.getStatus());
    assertEquals(Arrays.asList("IN ('DS2G')"), values((List) outInfo.get("result"), "sqlText"));
    assertEquals(0, datas("hasDatasAccess", "ds2out", "userGroupEname").getStatus());
    assertEquals(-1, datas("hasDatasAccess", "ds2in", "").getStatus());
    // getAccessSql wraps each condition in parentheses, so IN ('DS2G') comes back as (IN
    // ('DS2G')).
    assertEquals("(IN ('DS2G'))", datas("getAccessSql", "ds2in", "userGroupEname").get("accessSql"));

    signIn("ds2in");
    // Signed in as ds2in, the member list is narrowed by the condition to ds2in alone. As admin,
    // the "ds2" filter returns both users, ds2in first.
    assertEquals(Arrays.asList("ds2in"), values(ok(call("XS03", "getFilterMemberUsers", new EiInfo())), "resultB", "loginName"));
    signIn("admin");
    assertEquals(Arrays.asList("ds2in", "ds2out"),
        values(call("XS03", "getFilterMemberUsers", attrs("inqu_status-0-loginName", "ds2")), "resultB", "loginName"));

    // Deleting the resource also removes its grants, so XS10 finds nothing left under the old
    // resource id.
    ok(call("XS04", "delete", attrs("result-0-resourceEname", "userGroupEname", "result-0-recRevisor", "admin")));
    assertTrue(call("XS10", "query", attrs("inqu_status-0-authResourceId", resourceId)).getBlock("result").getRows().isEmpty());
  }

  @Test
  public void resourceTypeGrantReachesOnlyMembersOfItsGroup() {
    // The two users sit in different groups, DS5G and DS5O, so only ds5in is reached through
    // DS5G's grants.
    String groupId = userInGroup("ds5in", " ", "DS5G");
    userInGroup("ds5out", " ", "DS5O");
    String resourceId = grant("XS10", "DS5.DATAS", "DS5_SQL", "= 'DS5'", groupId);
    ok(call("XS04", "insert", attrs("result-0-resourceEname", "DS5.PAGE", "result-0-type", "PAGE")));
    String pageId = (String) call("XS04", "query", attrs("inqu_status-0-resourceEname", "DS5.PAGE"))
        .getBlock("result").getRow(0).get("resourceId");
    // Gives group DS5G ACCESS to the page resource, then the next insert grants the same condition
    // again with the page's id as its object.
    ok(call("XS16", "insert", attrs("result-0-subjectName", "DS5G", "result-0-subjectType", "USER_GROUP",
        "result-0-objectName", "DS5.PAGE", "result-0-objectType", "RESOURCE", "result-0-operationType", "ACCESS",
        "result-0-recCreator", "admin")));
    ok(call("XS10", "insert", attrs("result-0-sqlId", "DS5_SQL", "result-0-authResourceId", resourceId,
        "result-0-authGroupId", groupId, "result-0-authObjectId", pageId)));
    // With authGroupType RESOURCE, ds5in gets exactly one row, the page id, and not the
    // blank-object grant. ds5out gets an empty list.
    for (String loginName : new String[] {"ds5in", "ds5out"}) {
      EiInfo outInfo = call("XSDatasManager", "getAccessSqlByAuthGroupType", attrs("loginName", loginName,
          "resourceEnameToDatas", "DS5.DATAS", "authGroupType", "RESOURCE"));
      assertEquals("ds5in".equals(loginName) ? Arrays.asList(pageId) : Arrays.asList(),
          values((List) outInfo.get("result"), "authObjectId"));
    }
  }

  @Test
  public void canAccessHoldsCheckedValuesAgainstTheCondition() {
    String groupId = userInGroup("ds3in", " ", "DS3G");
    // The condition names the checked field with #orgCode#, which canAccess fills from the
    // checkedValues row.
    grant("XS10", "DS3.DATAS", "DS3_SQL", "#orgCode# = 'A01'", groupId);
    EiInfo inInfo = attrs("loginName", "ds3in", "resourceEname", "DS3.DATAS", "checkedValues", row("orgCode", "A01"));
    assertEquals("true", call("XSDatasManager", "canAccess", inInfo).get("checkResult"));
    // This value has quotes and an OR clause in it, yet the check answers "false", so the text
    // does not make the condition hold.
    inInfo.set("checkedValues", row("orgCode", "B02' OR 'x' = 'x"));
    assertEquals("false", call("XSDatasManager", "canAccess", inInfo).get("checkResult"));
    // A login with no grant at all gets "true" by default. Setting defaultAccess to "false" turns
    // that answer to "false".
    inInfo.set("loginName", "ds3nobody");
    assertEquals("true", call("XSDatasManager", "canAccess", inInfo).get("checkResult"));
    inInfo.set("defaultAccess", "false");
    assertEquals("false", call("XSDatasManager", "canAccess", inInfo).get("checkResult"));
  }

  @Test
  public void daPageGrantsOnceAndFindsAGroupsGrants() {
    String groupId = userInGroup("ds4in", " ", "DS4G");
    String resourceId = grant("XSDA01", "DS4.DATAS", "DS4_SQL", "= 'DS4'", groupId);
    EiInfo again = attrs("result-0-sqlId", "DS4_SQL", "result-0-authResourceId", resourceId, "result-0-authGroupId",
        groupId, "result-0-authObjectId", " ");
    // The same resource, group and object granted a second time through XSDA01 is refused with -1.
    assertEquals(-1, call("XSDA01", "insert", again).getStatus());
    // resourceEnames is a comma-separated list that includes the unknown name X. Only the
    // DS4.DATAS grant matches, and it is listed under its group ename.
    EiInfo outInfo = ok(call("XSDA01", "queryGroupResource", attrs("inqu_status-0-groupId", groupId,
        "inqu_status-0-resourceEnames", "X,DS4.DATAS", "inqu_status-0-types", "DATAS")));
    assertEquals(Arrays.asList("DS4G"), values(outInfo, "resultResGroup", "authGroupEname"));
    assertEquals(1, ok(call("XSDA01", "query", attrs("inqu_status-0-authGroupId", groupId))).getBlock("result").getRowCount());
    // Deleting by resource, group and the same single-space object removes the grant, so the
    // member's access check then returns 0.
    ok(call("XSDA01", "delete", attrs("result-0-authResourceId", resourceId, "result-0-authGroupId", groupId,
        "result-0-authObjectId", " ")));
    assertEquals(0, datas("hasDatasAccess", "ds4in", "DS4.DATAS").getStatus());
    assertEquals(Arrays.asList("root"), values(ok(call("XSDA0101", "query", attrs("inqu_status-0-orgEname", "root"))),
        "result", "orgEname"));
  }

  /**
   * The same fields go in both as top-level attributes and as a one-row "list". The list is a new
   * ArrayList, so it can be changed.
   */
  private static EiInfo post(String method, Object... keysAndValues) {
    EiInfo inInfo = attrs(keysAndValues);
    inInfo.set("list", new ArrayList<>(Arrays.asList(row(keysAndValues))));
    return call("XSPOPostManage", method, inInfo);
  }

  @Test
  public void postApiKeepsPostsOfExistingOrgsUntilTheyHaveNoMembers() {
    ok(post("insertPost", "postEname", "PO5POST", "postCname", "岗位五", "orgEname", "root", "recCreator", "t"));
    // A post with no postCname is refused, and so is one whose orgEname names no organisation.
    assertEquals(-1, post("insertPost", "postEname", "PO5NOCNAME", "orgEname", "root", "recCreator", "t").getStatus());
    assertEquals(-1, post("insertPost", "postEname", "PO5NOORG", "postCname", "x", "orgEname", "nowhere", "recCreator", "t").getStatus());
    JdbcTemplate jdbc = new JdbcTemplate(dataSource);
    // The event row is removed right after the call and before any assertion, so a failing
    // assertion cannot leave it in the table.
    jdbc.update("INSERT INTO ED_XM_EVENT_SERVICE VALUES ('E_XS_PO_02', 'S_PO5_UNREGISTERED', 1)");
    EiInfo again = post("insertPost", "postEname", "PO5POST", "postCname", "x", "orgEname", "root", "recCreator", "t");
    jdbc.update("DELETE FROM ED_XM_EVENT_SERVICE WHERE EVENT_ID = 'E_XS_PO_02'");
    // With that event row in place, the duplicate insert fails with -1, and its message must not
    // contain the text checked below.
    assertEquals(-1, again.getStatus());
    assertFalse(again.getMsg(), again.getMsg().contains("新增岗位失败"));
    Map info = (Map) ok(call("XSPOPostManage", "getPostInfo", attrs("postEname", "PO5POST"))).get("result");
    assertEquals("组织机构", info.get("orgCname"));
    // The update finds the post by the postId read back just before, and gives the organisation as
    // "root" in orgId.
    ok(post("updatePost", "postId", info.get("postId"), "postEname", "PO5POST", "postCname", "岗位五改", "orgId", "root",
        "phoneNumber", "123", "recRevisor", "t"));
    // An update whose postId matches no post is refused.
    assertEquals(-1, post("updatePost", "postId", "PO5GONE", "postEname", "PO5GONE", "postCname", "无", "orgId", "root",
        "recRevisor", "t").getStatus());
    List posts = (List) ok(call("XSPOPost", "getOrgPosts", attrs("orgEname", "root"))).get("result");
    assertTrue(values(posts, "postCname").contains("岗位五改"));
    assertEquals(Arrays.asList("root"),
        values((List) ok(call("XSPOPost", "searchOrg", attrs("orgCname", "组织机构"))).get("result"), "orgEname"));

    userInGroup("po5user", " ", null);
    // While po5user is a member (userType "0"), deleting the post is refused. It succeeds only
    // after the member is removed.
    ok(call("XSPOPost", "insertPostMember", attrs("result-0-postEname", "PO5POST", "result-0-loginName", "po5user",
        "result-0-userType", "0", "result-0-recCreator", "t")));
    assertEquals(-1, post("deletePost", "postEname", "PO5POST", "recRevisor", "t").getStatus());
    ok(call("XSPOPost", "deletePostMember", attrs("result-0-postEname", "PO5POST", "result-0-loginName", "po5user",
        "result-0-recRevisor", "t")));
    ok(post("deletePost", "postEname", "PO5POST", "recRevisor", "t"));
    // Once the post is gone, getPostInfo reports -1 for its name.
    assertEquals(-1, call("XSPOPostManage", "getPostInfo", attrs("postEname", "PO5POST")).getStatus());
  }

  /**
   * Only a "list" is sent here, with no top-level fields, so each row must stand alone as one
   * post.
   */
  private static EiInfo posts(String method, Map... rows) {
    return call("XSPOPostManage", method, attrs("list", new ArrayList<>(Arrays.asList(rows))));
  }

  private static Map postInfo(String postEname) {
    // Returns null when the service finds no post, as the last check of the list test relies on.
    return (Map) call("XSPOPostManage", "getPostInfo", attrs("postEname", postEname)).get("result");
  }

  @Test
  public void postApiTakesEachRowOfAListAsItsOwnPost() {
    ok(posts("insertPost", row("postEname", "PO8A", "postCname", "甲", "orgEname", "root", "recCreator", "t"),
        row("postEname", "PO8B", "postCname", "乙", "orgEname", "root", "recCreator", "t")));
    Object a = postInfo("PO8A").get("postId");
    ok(posts("updatePost", row("postId", a, "postEname", "PO8A", "postCname", "甲", "orgId", "root", "phoneNumber", "1",
        "recRevisor", "t"), row("postId", postInfo("PO8B").get("postId"), "postEname", "PO8B", "postCname", "乙",
        "orgId", "root", "recRevisor", "t")));
    // PO8B's row has no phoneNumber, so after the list update the field reads null.
    assertEquals(null, postInfo("PO8B").get("phoneNumber"));
    // The first row names its post by postId and the second by postEname. Both are accepted in one
    // call.
    ok(posts("deletePost", row("postId", a, "recRevisor", "t"), row("postEname", "PO8B", "recRevisor", "t")));
    assertEquals(null, postInfo("PO8B"));
  }

  @Test
  public void userPostPageGivesPostsMembersThatLookUpBothWays() {
    ok(post("insertPost", "postEname", "PO6POST", "postCname", "岗位六", "orgEname", "root", "recCreator", "t"));
    userInGroup("po6user", " ", null);
    String userId = (String) ((Map) call("XSUser", "getUserInfoByLoginName", attrs("loginName", "po6user")).get("result")).get("userId");
    EiInfo inInfo = attrs("resultA-0-postEname", "PO6POST", "resultA-0-userId", userId, "resultA-0-userType", "1");
    // Linking the user to the post is refused while expireDate is missing, and accepted once it is
    // given.
    assertEquals(-1, call("XSPO04", "insertUserPosts", inInfo).getStatus());
    inInfo = attrs("resultA-0-postEname", "PO6POST", "resultA-0-userId", userId, "resultA-0-userType", "1",
        "resultA-0-expireDate", "20991231");
    ok(call("XSPO04", "insertUserPosts", inInfo));
    // A second link of the same user to the same post, named by loginName with userType "0", is
    // refused.
    assertEquals(-1, call("XSPO04", "insertUserPosts", attrs("resultA-0-postEname", "PO6POST", "resultA-0-loginName",
        "po6user", "resultA-0-userType", "0")).getStatus());

    EiInfo outInfo = ok(call("XSPOPost", "getPostUsers", attrs("postEname", "PO6POST", "userType", "1")));
    assertEquals(Arrays.asList("po6user"), values((List) outInfo.get("result"), "loginName"));
    outInfo = ok(call("XSPOPost", "getUserPosts", attrs("loginName", "po6user")));
    assertEquals(Arrays.asList("PO6POST"), values((List) outInfo.get("result"), "postEname"));
    inInfo = attrs("inqu_status-0-userId", userId);
    // queryUserPosts is read from the resultA block, which is added to the input before the call.
    inInfo.addBlock("resultA");
    assertEquals(Arrays.asList("20991231"), values(ok(call("XSPO04", "queryUserPosts", inInfo)), "resultA", "expireDate"));

    // The test stays signed in as po6user to the end; the After step clears that.
    signIn("po6user");
    assertEquals(Arrays.asList("岗位六"), values(call("XSPO00", "query", new EiInfo()), "result", "postCname"));
    // selectPost puts the chosen post's postCname into the session data, where the next line reads
    // it.
    call("XSPO00", "selectPost", attrs("result", row("postEname", "PO6POST")));
    assertEquals("岗位六", UserSession.getData().get("postCname"));

    // After the link changes to userType "0", asking for userType "1" users of the post gives
    // status 0.
    ok(call("XSPO04", "updateUserPosts", attrs("resultA-0-postEname", "PO6POST", "resultA-0-userId", userId,
        "resultA-0-userType", "0")));
    assertEquals(0, call("XSPOPost", "getPostUsers", attrs("postEname", "PO6POST", "userType", "1")).getStatus());
    // Once the link is deleted, looking up the user's posts by userId gives status 0.
    ok(call("XSPO04", "deleteUserPosts", attrs("resultA-0-postEname", "PO6POST", "resultA-0-userId", userId)));
    assertEquals(0, call("XSPOPost", "getUserPosts", attrs("userId", userId)).getStatus());
  }

  @Test
  public void postsJoinUserGroupsOnceAndListAsTheirMembers() {
    ok(post("insertPost", "postEname", "PO7POST", "postCname", "岗位七", "orgEname", "root", "recCreator", "t"));
    ok(call("XSUserManage", "insertUserGroup", attrs("result-0-groupEname", "PO7G", "result-0-groupCname", "组七",
        "result-0-recCreator", "t")));
    EiInfo member = attrs("result-0-memberName", "PO7POST", "result-0-parentName", "PO7G", "result-0-memberType", "POST",
        "result-0-recCreator", "t");
    // A post joins a user group as a POST member. Adding the same member again is refused, and so
    // is deleting the post while it is a member.
    ok(call("XSUserManage", "insertGroupMember", member));
    assertEquals(-1, call("XSUserManage", "insertGroupMember", member).getStatus());
    assertEquals(-1, post("deletePost", "postEname", "PO7POST", "recRevisor", "t").getStatus());

    EiInfo outInfo = ok(call("XSPOPost", "getUserGroupMemberPosts", attrs("groupEname", "PO7G")));
    assertEquals(Arrays.asList("PO7POST"), values((List) outInfo.get("result"), "postEname"));
    // assertEquals compares the result as an Integer 1, so a count returned as a Long would fail
    // here.
    assertEquals(1, call("XSPOPost", "getUserGroupMemberPostsCount", attrs("groupEname", "PO7G")).get("result"));
    ok(call("XSUserManage", "deleteGroupMember", attrs("result-0-memberName", "PO7POST", "result-0-parentName", "PO7G",
        "result-0-memberType", "POST", "result-0-recRevisor", "t")));
    // Once the post leaves the group, the count call reports status 0.
    assertEquals(0, call("XSPOPost", "getUserGroupMemberPostsCount", attrs("groupEname", "PO7G")).getStatus());
  }
}
