/*
 * Integration tests, run in the Spring context, that drive the level-administration services
 * through the local dispatcher and check what they store and answer. Each test starts from a fresh
 * org tree built with XSOrgTest's helpers (tree, orgId), adds groups, members, grants or HR-org
 * mappings with call, and reads them back with page, rows, nodes and column. The @Before sign-in
 * and @After clearing bracket every test, so each service call runs as admin unless a test
 * switches user itself. Each test builds its tree under its own ename prefix (LVT, LVA, LVH).
 */
package com.renrirex.xservices.xs;

import com.renrirex.iplat4j.core.ei.EiInfo;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.renrirex.xservices.xs.XSOrgTest.call;
import static com.renrirex.xservices.xs.XSOrgTest.column;
import static com.renrirex.xservices.xs.XSOrgTest.info;
import static com.renrirex.xservices.xs.XSOrgTest.nodes;
import static com.renrirex.xservices.xs.XSOrgTest.ok;
import static com.renrirex.xservices.xs.XSOrgTest.orgId;
import static com.renrirex.xservices.xs.XSOrgTest.page;
import static com.renrirex.xservices.xs.XSOrgTest.row;
import static com.renrirex.xservices.xs.XSOrgTest.resource;
import static com.renrirex.xservices.xs.XSOrgTest.rows;
import static com.renrirex.xservices.xs.XSOrgTest.tree;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Level administration (lv): org trees, the org's user groups, their grants and members, HR-org mappings. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class XSLevelTest {

  @Before
  public void signInAsAdministrator() {
    // Sets the login name both as Spring Security authentication and as the UserSession property,
    // so every service call in the test runs as admin.
    XSOrgTest.signInAs("admin");
  }

  @After
  public void signOut() {
    // Clears the authentication set by signInAs, so no test inherits another test's user.
    SecurityContextHolder.clearContext();
  }

  @Test
  public void levelTreesShowOrgsAndTheirGroups() {
    // Builds company LVT, dept LVTD under it and dept LVTT under that, with user LVTU placed in
    // LVTT.
    tree("LVT");
    String team = orgId("LVTT");
    // Creates a user group owned by the team org, with an empty parentId; the tree services below
    // must show it under that org.
    ok(call("XSLV03", "insertGroup", info(row(), row("groupEname", "LVTG", "groupCname", "分级组", "parentId", "",
        "orgId", team))));
    // As admin, initLoad answers in block "$" exactly one node, labelled "root".
    assertEquals(Arrays.asList("root"), column(rows(ok(call("XSLV0300", "initLoad", new EiInfo())), "$"), "label"));
    // nodes sends the node id as attribute "node" and reads the children from the block of that
    // same name; the company shows among root's children.
    assertTrue(column(nodes("XSLV0600", "root"), "orgEname").contains("LVT"));
    // The team has no sub-orgs, so XSLV0300 gives it no children, while XSLV0400 lists its one
    // group, with the group's Chinese name as the node text.
    assertTrue(nodes("XSLV0300", team).isEmpty());
    List<Map> withGroups = nodes("XSLV0400", team);
    assertEquals(Arrays.asList("分级组"), column(withGroups, "text"));
    // XSLV0500 must give the team the same node labels as XSLV0400.
    assertEquals(column(withGroups, "label"), column(nodes("XSLV0500", team), "label"));

    // Signed in as the team's plain user, initLoad answers no nodes at all, so this tree depends
    // on who is signed in.
    XSOrgTest.signInAs("LVTU");
    assertTrue(rows(ok(call("XSLV0300", "initLoad", new EiInfo())), "$").isEmpty());
  }

  @Test
  public void levelGroupsGetGrantsAndMembers() {
    tree("LVA");
    String team = orgId("LVAT");
    ok(call("XSLV03", "insertGroup", info(row(), row("groupEname", "LVAG", "groupCname", "分级组", "parentId", "",
        "orgId", team))));
    // The group just inserted is the only row that the query answers for the team, so get(0) is
    // that group.
    Map group = rows(page("XSLV03", "query", "orgId", team), "result").get(0);
    String groupId = (String) group.get("userGroupId");
    assertEquals("LVAG", group.get("groupEname"));

    // The member's id comes from block "resultB" of getFilterMemberUsers, filtered by login name.
    String userId = (String) rows(page("XSLV05", "getFilterMemberUsers", "loginName", "LVAU"), "resultB").get(0).get("userId");
    ok(call("XSLV05", "insert", info(row(), row("memberId", userId, "parentId", groupId, "memberType", "USER"))));
    ok(call("XSLV05", "update", info(row(), row("memberId", userId, "parentId", groupId, "sortIndex", "5"))));
    // The sort index is sent as the string "5", but assertEquals compares with an Integer, so the
    // query must answer it as a number.
    assertEquals(5, rows(page("XSLV05", "query", "parentId", groupId), "result").get(0).get("sortIndex"));
    // The property switches the user filter on; the finally block clears it even if the assertion
    // fails, so other tests see it unset.
    System.setProperty("xservices.security.level.enableUserFilter", "on");
    try {
      assertEquals(Arrays.asList("LVAU"), column(rows(page("XSLV05", "getFilterMemberUsers", "orgId", team), "resultB"),
          "loginName"));
    } finally {
      System.clearProperty("xservices.security.level.enableUserFilter");
    }

    String pageId = resource("LVAPAGE", "PAGE");
    // Grants the page resource to the group: the group is the subject, the resource the object.
    ok(call("XSLV04", "insert", info(row(), row("subjectId", groupId, "objectId", pageId, "objectType", "RESOURCE"))));
    List<Map> grants = rows(page("XSLV04", "query", "subjectId", groupId), "result");
    assertEquals(Arrays.asList("LVAPAGE"), column(grants, "objectEname"));
    assertEquals(Arrays.asList("LVAG"), column(rows(page("XSLV04", "queryUserGroupBySubjectId", "subjectId", groupId),
        "result"), "groupEname"));

    EiInfo deleteGroup = info(row(), group);
    // A group with a grant is refused (-1); it is still refused once the grant is gone but the
    // member remains, and is removed only after both are deleted.
    assertEquals(-1, call("XSLV03", "delete", deleteGroup).getStatus());
    ok(call("XSLV04", "delete", info(row(), grants.get(0))));
    assertEquals(-1, call("XSLV03", "delete", info(row(), group)).getStatus());
    ok(call("XSLV05", "delete", info(row(), row("memberId", userId, "parentId", groupId, "memberType", "USER"))));
    ok(call("XSLV03", "delete", info(row(), group)));
    assertTrue(rows(page("XSLV03", "query", "orgId", team), "result").isEmpty());
  }

  @Test
  public void orgMapsToHrOrgsOnce() {
    tree("LVH");
    String team = orgId("LVHT");
    // Two mappings of the same org, to HR01 and HR02, go in one call as two rows of the result
    // block.
    ok(call("XSLV06", "insert", info(row(), row("orgId", team, "hrogCode", "HR01"), row("orgId", team, "hrogCode", "HR02"))));
    // Inserting the HR01 pair again still succeeds, but the query below finds two mappings, so a
    // pair is stored only once.
    ok(call("XSLV06", "insert", info(row(), row("orgId", team, "hrogCode", "HR01"))));
    List<Map> mappings = rows(page("XSLV06", "query", "orgId", team), "result");
    assertEquals(2, mappings.size());
    // A delete names both the org and the HR code, so it removes one mapping and leaves the other.
    ok(call("XSLV06", "delete", info(row(), row("orgId", team, "hrogCode", "HR01"))));
    assertEquals(1, rows(page("XSLV06", "query", "orgId", team), "result").size());
  }
}
