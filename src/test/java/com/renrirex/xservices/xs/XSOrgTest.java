/*
 * Integration tests of the organisation services, plus the static helpers that XSLevelTest and
 * XSRosterSyncTest also use. row turns key/value arguments into a map, info puts one map's entries
 * in as attributes and further maps in as rows of the result block, and page puts one row in the
 * query block. call names the service and method and dispatches through XLocalManager, while orgId
 * and resource reach services by id through XServiceManager. ok asserts a non-negative status;
 * rows, list and column pull results out. tree builds the three-level org fixture with one user
 * that most tests start from.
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
import org.springframework.security.core.userdetails.User;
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

/** Organisations: the org API (XSOrgManage), the org pages (XS1005, og) with their trees, as the program joins them. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class XSOrgTest {

  @Before
  public void signInAsAdministrator() {
    // Every call in a test runs as admin unless the test signs in as someone else.
    signInAs("admin");
  }

  /**
   * Clears the Spring Security context and the UserSession data, the two places signInAs writes.
   */
  @After
  public void signOut() {
    SecurityContextHolder.clearContext();
    UserSession.getData().clear();
  }

  /**
   * The principal has an empty password and no authorities; the login name is written both to the
   * security context and to UserSession under "iplat4j_loginName".
   */
  static void signInAs(String loginName) {
    User user = new User(loginName, "", Collections.emptyList());
    SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(user, "", user.getAuthorities()));
    UserSession.setProperty("iplat4j_loginName", loginName);
  }

  /**
   * Pairs consecutive arguments: row("a", 1, "b", 2) gives {a=1, b=2}. Keys must be Strings or the
   * cast throws; an odd count throws on the last key's missing value. A repeated key keeps its
   * last value, and no arguments give an empty map.
   */
  static Map<String, Object> row(Object... keyValues) {
    Map<String, Object> row = new HashMap<>();
    for (int i = 0; i < keyValues.length; i += 2) {
      row.put((String) keyValues[i], keyValues[i + 1]);
    }
    return row;
  }

  /**
   * Writes the service and method names into the EiInfo passed in, so the caller's object is
   * changed, and returns the reply from XLocalManager.
   */
  static EiInfo call(String service, String method, EiInfo inInfo) {
    inInfo.set(EiConstant.serviceName, service);
    inInfo.set(EiConstant.methodName, method);
    return XLocalManager.call(inInfo);
  }

  /** An EiInfo with the attributes of row, and the rows after it in block "result". */
  static EiInfo info(Map<String, Object> attr, Map<String, Object>... rows) {
    EiInfo inInfo = new EiInfo();
    attr.forEach(inInfo::set);
    EiBlock block = inInfo.addBlock(EiConstant.resultBlock);
    for (Map<String, Object> row : rows) {
      block.addRow(row);
    }
    return inInfo;
  }

  /**
   * The key/value pairs become attributes, not rows: api("insertOrg", "list", orgs) sets attribute
   * "list" to the list of org maps.
   */
  static EiInfo api(String method, Object... keyValues) {
    return call("XSOrgManage", method, info(row(keyValues)));
  }

  /**
   * The org API answers its lists in attribute "result", not in a block, hence the unchecked cast.
   */
  static List<Map> list(EiInfo outInfo) {
    return (List<Map>) outInfo.get("result");
  }

  /**
   * Gives one value per row in row order, with null where a row lacks the key.
   */
  static List<Object> column(List<Map> rows, String key) {
    List<Object> values = new ArrayList<>();
    rows.forEach(r -> values.add(r.get(key)));
    return values;
  }

  /**
   * Status 0 passes too, and tests expect 0 when a lookup finds nothing; the reply's message
   * becomes the failure text.
   */
  static EiInfo ok(EiInfo outInfo) {
    assertTrue(outInfo.getMsg(), outInfo.getStatus() >= 0);
    return outInfo;
  }

  /**
   * org("OGA", "company", null) gives a top-level company named 机构OGA; the parent is given by
   * ename.
   */
  static Map<String, Object> org(String ename, String type, String parentEname) {
    return row("orgEname", ename, "orgCname", "机构" + ename, "orgType", type, "parentOrgEname", parentEname);
  }

  /**
   * Looks the org up by ename through service id S_XS_57 and takes "orgId" from the result map.
   */
  static String orgId(String ename) {
    EiInfo outInfo = new EiInfo();
    outInfo.set(EiConstant.serviceId, "S_XS_57");
    outInfo.set("orgEname", ename);
    return (String) XServiceManager.call(outInfo).getMap("result").get("orgId");
  }

  /** Builds company ename, dept ename+"D" under it and dept ename+"T" under that, with user ename+"U" in the last. */
  static void tree(String ename) {
    ok(api("insertOrg", "list", Arrays.asList(org(ename, "company", null), org(ename + "D", "dept", ename),
        org(ename + "T", "dept", ename + "D"))));
    ok(call("XSUserManage", "insertUser", info(row("passwordMode", "SystemDefault"),
        row("loginName", ename + "U", "userName", "用户" + ename, "recCreator", "tester"))));
    ok(api("insertRelationBetweenUserAndOrg", "list", Arrays.asList(row("loginName", ename + "U", "orgEname", ename + "T"))));
  }

  /** Adds a resource through the resource API (S_XS_23) and answers its id. */
  static String resource(String ename, String type) {
    EiInfo inInfo = info(row(), row("resourceEname", ename, "resourceCname", "资源" + ename, "type", type,
        "recCreator", "tester"));
    inInfo.set(EiConstant.serviceId, "S_XS_23");
    ok(XServiceManager.call(inInfo));
    return (String) rows(page("XSBA0103", "query", "resourceEname", ename), "result").get(0).get("objectId");
  }

  @Test
  public void orgApiBuildsTreeAndReadsItBack() {
    tree("OGA");
    String co = orgId("OGA"), team = orgId("OGAT");
    // Only the direct child OGAD comes back for the company, not the grandchild OGAT.
    assertEquals(Arrays.asList(orgId("OGAD")), column(list(api("getOrgInfoByParentOrgId", "parentOrgId", co)), "orgId"));
    // Unlike the call above, this lists all descendants, OGAD and OGAT.
    assertEquals(Arrays.asList("OGAD", "OGAT"), column(list(api("getSubOrgInfoByOrgEname", "orgEname", "OGA")), "orgEname"));
    // Going one level up from OGAT gives OGAD.
    assertEquals("OGAD", ((Map) api("getOrgByOrgEnameAndLevel", "orgEname", "OGAT", "parentLevel", 1).get("result")).get("orgEname"));
    // The type is asked as "COMPANY" while the org was stored as "company", and OGA is still
    // expected.
    assertEquals(Arrays.asList("OGA"), column(list(api("getParentOrgByOrgEnameAndOrgType", "orgEname", "OGAT",
        "orgType", "COMPANY")), "orgEname"));
    assertEquals(Arrays.asList("OGAU"), column(list(api("getUserInfoByOrgId", "orgId", team)), "loginName"));
    assertEquals(Arrays.asList("OGAU"), column(list(api("getUserInfoByOrgEname", "orgEname", "OGAT")), "loginName"));
    assertEquals(Arrays.asList(team), column(list(api("getOrgInfoByLoginName", "loginName", "OGAU")), "orgId"));
    // Level 1 below the company of the user's org is OGAD.
    assertEquals(Arrays.asList("OGAD"), column(list(api("getOrgByOrgEnameAndChildLevel", "loginName", "OGAU",
        "childLevel", 1)), "orgEname"));

    // a user group of the team org, with the user as member
    ok(call("XSBA02", "insertGroup", info(row(), row("groupEname", "OGAG@OGAT", "groupCname", "组", "parentId", "",
        "orgId", team))));
    // Membership is given by names: the member's login name and the group's ename.
    ok(call("XSUserManage", "insertGroupMember", info(row(), row("memberName", "OGAU", "parentName", "OGAG@OGAT",
        "memberType", "USER", "recCreator", "tester"))));
    assertEquals(Arrays.asList("OGAG@OGAT"), column(list(api("getUserGroupInfoByOrgId", "orgId", team)), "groupEname"));
    assertEquals(Arrays.asList("OGAU"), column(list(api("getGroupUserByOrgEname", "orgEname", "OGAT")), "loginName"));
    assertEquals(Arrays.asList("OGAT"), column(list(api("getOrgInfoByGroupEname", "groupEname", "OGAG@OGAT")), "orgEname"));
    // The group is given without its "@OGAT" part, together with the company, and still finds the
    // member.
    assertEquals(Arrays.asList("OGAU"), column(list(api("getUserByOrgUserGroup", "orgEname", "OGA",
        "userGroupEname", "OGAG")), "loginName"));
    // Service id S_XS_70 is called directly through XServiceManager with a login name and must
    // answer the team.
    EiInfo byId = new EiInfo();
    byId.set(EiConstant.serviceId, "S_XS_70");
    byId.set("loginName", "OGAU");
    assertEquals(Arrays.asList(team), column(list(XServiceManager.call(byId)), "orgId"));

    ok(api("deleteRelationBetweenUserAndOrg", "list", Arrays.asList(row("loginName", "OGAU"))));
    // After the relation is removed, the lookup answers status 0, success with no orgs, not -1.
    assertEquals(0, api("getOrgInfoByLoginName", "loginName", "OGAU").getStatus());
  }

  @Test
  public void orgApiKeepsTheTreeRules() {
    tree("OGR");
    assertEquals(-1, api("insertOrg", "list", Arrays.asList(org("OGR", "company", null))).getStatus());
    assertEquals(-1, api("insertOrg", "list", Arrays.asList(org("OGRX", "company", "OGRD"))).getStatus());
    assertEquals(-1, api("insertOrg", "list", Arrays.asList(org("OGRY", "dept", "NOSUCHORG"))).getStatus());

    // The update renames OGRT and moves it directly under the company, as the next read shows.
    ok(api("updateOrg", "list", Arrays.asList(row("orgEname", "OGRT", "orgCname", "新名", "parentOrgEname", "OGR"))));
    Map moved = api("getOrgInfoByOrgIdOrOrgEname", "orgEname", "OGRT").getMap("result");
    assertEquals(Arrays.asList("新名", orgId("OGR")), Arrays.asList(moved.get("orgCname"), moved.get("parentOrgId")));

    // The company still has children, so its delete is refused.
    assertEquals(-1, api("deleteOrg", "list", Arrays.asList(row("orgEname", "OGR"))).getStatus());
    ok(api("deleteOrg", "list", Arrays.asList(row("orgEname", "OGRT"))));
    // A deleted org is only marked deleted: the plain lookup answers 0, but with isDeleted "1" it
    // answers 1.
    assertEquals(0, api("getOrgInfoByOrgIdOrOrgEname", "orgEname", "OGRT").getStatus());
    assertEquals(1, api("getOrgInfoByOrgIdOrOrgEname", "orgEname", "OGRT", "isDeleted", "1").getStatus());
    // OGRD can go now, since its only child was moved away and deleted.
    ok(api("deleteOrg", "list", Arrays.asList(row("orgEname", "OGRD"))));
  }

  @Test
  public void orgApiRemovesUsersFromTheirOrgsInOneBatch() {
    tree("OGB");
    tree("OGE");
    // Each user gets a second org, so each has two before the delete.
    ok(api("insertRelationBetweenUserAndOrg", "list", Arrays.asList(row("loginName", "OGBU", "orgEname", "OGBD"),
        row("loginName", "OGEU", "orgEname", "OGED"))));
    // A row naming an org removes only that relation; the OGBU row names no org and removes all of
    // OGBU's orgs. The three rows together leave neither user with an org.
    ok(api("deleteRelationBetweenUserAndOrg", "list", Arrays.asList(row("loginName", "OGEU", "orgEname", "OGET"),
        row("loginName", "OGBU"), row("loginName", "OGEU", "orgEname", "OGED"))));
    assertEquals(0, api("getOrgInfoByLoginName", "loginName", "OGBU").getStatus());
    assertEquals(0, api("getOrgInfoByLoginName", "loginName", "OGEU").getStatus());
  }

  /**
   * page("XS03", "query", "parentId", "root") sends the row {parentId=root} as the only row of the
   * query block and asserts success.
   */
  static EiInfo page(String service, String method, Object... inqu) {
    EiInfo inInfo = new EiInfo();
    inInfo.addBlock(EiConstant.queryBlock).addRow(row(inqu));
    return ok(call(service, method, inInfo));
  }

  static List<Map> rows(EiInfo outInfo, String block) {
    return outInfo.getBlock(block).getRows();
  }

  /**
   * Tree services take the node id as attribute "node" and answer its children in a block named
   * after it; nodes(s, "root") reads block "root".
   */
  static List<Map> nodes(String service, String node) {
    EiInfo inInfo = new EiInfo();
    inInfo.set("node", node);
    return rows(ok(call(service, "query", inInfo)), node);
  }

  @Test
  public void orgPagesListAndClassifyOrgs() {
    tree("OGC");
    String dept = orgId("OGCD"), team = orgId("OGCT");
    // The XS1005 filter "OGC" also matches OGCD and OGCT, while XSOG06 answers only OGC for the
    // same filter.
    assertEquals(Arrays.asList("OGC", "OGCD", "OGCT"), column(rows(page("XS1005", "query", "orgEname", "OGC"), "result"),
        "orgEname"));
    assertEquals(Arrays.asList("OGC"), column(rows(page("XSOG06", "query", "orgEname", "OGC"), "result"), "orgEname"));

    // orgNodes and parentOrgId are parallel lists: dept goes under "root" and team under dept,
    // both in class salesOrg.
    EiInfo inInfo = info(row("orgNodes", Arrays.asList(dept, team), "type", Arrays.asList("salesOrg"),
        "parentOrgId", Arrays.asList("root", dept)));
    assertEquals("操作成功!\n新增2条记录。", ok(call("XSOG05", "setTypeOrg", inInfo)).getMsg());
    // The same request again adds 0 records, since both orgs already have the class.
    assertEquals("操作成功!\n新增0条记录。", ok(call("XSOG05", "setTypeOrg", inInfo)).getMsg());
    assertEquals(Arrays.asList("OGCD", "OGCT"), column(rows(page("XSOG05", "query", "orgClassification", "salesOrg",
        "orgEname", "OGC"), "result"), "orgEname"));

    // The root of the class tree has the node root1 and one node per class, in this order.
    assertEquals(Arrays.asList("root1", "salesOrg", "financeOrg"), column(nodes("XSOG0501", "root"), "label"));
    assertTrue(column(nodes("XSOG0501", "root1"), "text").contains("机构OGC"));
    assertEquals(Arrays.asList("机构OGCD"), column(nodes("XSOG0501", orgId("OGC")), "text"));
    // Under a class, the dept's text joins its name and its parent's name as "name---[parent]",
    // and its label serves as the node id for its own children.
    Map top = nodes("XSOG0501", "salesOrg").stream().filter(n -> dept.equals(n.get("orgId"))).findFirst().get();
    assertEquals("机构OGCD---[机构OGC]", top.get("text"));
    assertEquals(Arrays.asList(team), column(nodes("XSOG0501", (String) top.get("label")), "orgId"));

    assertEquals(Arrays.asList(team), column(list(api("getOrgByUserAndClassification", "loginName", "OGCU",
        "orgClassification", "salesOrg")), "orgId"));
    assertEquals(Arrays.asList(dept), column(list(api("getLevelOrgByClassificationAndloginName", "loginName", "OGCU",
        "orgClassification", "salesOrg")), "orgId"));
    assertEquals(Arrays.asList(team), column(list(api("getClassOrgByParentClassOrgId", "orgClassification", "salesOrg",
        "parentOrgEname", "OGCD")), "orgId"));

    EiInfo delete = info(row(), row("orgId", team, "orgClassification", "salesOrg"));
    // The team's salesOrg entry is expected to be refused (-1) while the dept's entry deletes,
    // after which only OGCT remains in the class.
    assertEquals(-1, call("XSOG05", "delete", delete).getStatus());
    ok(call("XSOG05", "delete", info(row(), row("orgId", dept, "orgClassification", "salesOrg"))));
    assertEquals(Arrays.asList("OGCT"), column(rows(page("XSOG05", "query", "orgClassification", "salesOrg",
        "orgEname", "OGC"), "result"), "orgEname"));
  }

  @Test
  public void companySobGoesToItsDeptsAndNewDepts() {
    tree("OGS");
    // The org id goes in as the flat attribute "inqu_status-0-orgId"; the message counts 3 rows,
    // for the three orgs of the tree.
    EiInfo inInfo = info(row(), row("companyEname", "C01", "companyCname", "公司", "sobEname", "S01", "sobCname", "账套"));
    inInfo.set("inqu_status-0-orgId", orgId("OGS"));
    assertEquals("维护3条数据成功!", ok(call("XSOG07", "insert", inInfo)).getMsg());
    // OGSN is a new dept under OGST and OGSX a new company under OGS. S_XS_50 finds C01 for OGSN,
    // and the list for C01 has the four orgs of the OGS tree but not OGSX.
    ok(api("insertOrg", "list", Arrays.asList(org("OGSN", "dept", "OGST"), org("OGSX", "company", "OGS"))));
    inInfo = new EiInfo();
    inInfo.set(EiConstant.serviceId, "S_XS_50");
    inInfo.set("orgId", orgId("OGSN"));
    assertEquals(Arrays.asList("C01"), column(list(XServiceManager.call(inInfo)), "companyEname"));
    assertEquals(Arrays.asList("OGS", "OGSD", "OGSN", "OGST"), column(list(api("getOrgByAccountSetAndCompany",
        "companyEname", "C01")), "orgEname"));

    ok(call("XSBA02", "insertGroup", info(row(), row("groupEname", "OGSG", "groupCname", "组", "parentId", "",
        "orgId", orgId("OGST")))));
    ok(call("XSUserManage", "insertGroupMember", info(row(), row("memberName", "OGSU", "parentName", "OGSG",
        "memberType", "USER", "recCreator", "tester"))));
    // The user belongs to a group owned by OGST, which leads to account set S01.
    assertEquals(Arrays.asList("S01"), column(list(api("getSobByUserGroup", "loginName", "OGSU")), "sobEname"));

    // Deleting by the company removes 4 rows, now including OGSN.
    assertEquals("删除4条数据成功!", ok(call("XSOG07", "delete", info(row(), row("orgId", orgId("OGS"))))).getMsg());
    assertTrue(rows(page("XSOG07", "query", "companyEname", "C01"), "result").isEmpty());
  }
}
