/*
 * Tests base user groups, their grants and the page and button grant editors through the XSBA and
 * XSOG0401 services, using the request and lookup helpers of XSOrgTest, signed in as admin before
 * each test. Groups and grants are created and removed through the services, while rows that no
 * service call here creates, such as resource groups, form names, menu entries and button names,
 * are written straight into their tables with JdbcTemplate. Grants are then read back through the
 * auth block of XSBA01 queryAuth and compared by object name.
 */
package com.renrirex.xservices.xs;

import com.renrirex.iplat4j.core.ei.EiInfo;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import javax.sql.DataSource;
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
import static com.renrirex.xservices.xs.XSOrgTest.resource;
import static com.renrirex.xservices.xs.XSOrgTest.row;
import static com.renrirex.xservices.xs.XSOrgTest.rows;
import static com.renrirex.xservices.xs.XSOrgTest.tree;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Base user groups (ba) and their grants, the org's groups, and the page/button grant editors (ba, og). */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class XSBaseGroupTest {

  /**
   * Used only for the direct SQL inserts that set up resource groups, form names, menu entries and
   * button names.
   */
  @Autowired
  private DataSource dataSource;

  @Before
  public void signInAsAdministrator() {
    XSOrgTest.signInAs("admin");
  }

  /**
   * Clears the Spring Security authentication set by signInAs before each test.
   */
  @After
  public void signOut() {
    SecurityContextHolder.clearContext();
  }

  /**
   * The group fields go in the second row of info, after an empty first row, and the new id is
   * read from row 0 of the reply's result block.
   */
  private static String baseGroup(String ename) {
    EiInfo outInfo = ok(call("XSBA01", "insert", info(row(), row("groupEname", ename, "groupCname", "基础" + ename))));
    return (String) outInfo.getBlock("result").getRow(0).get("groupId");
  }

  /**
   * Grants come from the auth block of queryAuth with the group id as subjectId; the delete test
   * relies on their order.
   */
  private static List<Map> grants(String groupId) {
    return rows(page("XSBA01", "queryAuth", "subjectId", groupId), "auth");
  }

  @Test
  public void baseGroupsGetGrantsFromTheResourceTree() {
    String groupId = baseGroup("BAB");
    // A second base group with the same English name is refused with -1.
    assertEquals(-1, call("XSBA01", "insert", info(row(), row("groupEname", "BAB", "groupCname", "重复"))).getStatus());
    assertEquals(Arrays.asList("BAB"), column(rows(page("XSBA01", "query", "groupEname", "BAB"), "result"), "groupEname"));
    resource("BAP", "PAGE");
    resource("BAP.B1", "BUTTON");
    String page2 = resource("BAP2", "PAGE");

    EiInfo inInfo = new EiInfo();
    inInfo.set("node", "$");
    inInfo.set("groupId", groupId);
    List<Map> top = ok(call("XSBA0101", "query", inInfo)).getBlock("$").getRows();
    // BAP is not a leaf because its button BAP.B1 sits under it, and initLoad gives the same top
    // rows as querying node $.
    assertEquals(0, top.get(column(top, "label").indexOf("BAP")).get("leaf"));
    assertEquals(top, rows(ok(call("XSBA0101", "initLoad", info(row("groupId", groupId)))), "$"));
    assertEquals(Arrays.asList("BAP.B1"), column(nodes("XSBA0101", "BAP"), "label"));

    // newAuth is a comma-separated list: BAP.B1 is granted, while BANONE, which is no resource, is
    // named in the message after the count of 1 granted row.
    EiInfo auth = ok(call("XSBA010101", "insertAuth", info(row("groupId", groupId, "newAuth", "BAP.B1,BANONE"))));
    assertTrue(auth.getMsg(), auth.getMsg().startsWith("新授权成功1条数据\nBANONE "));
    inInfo.set("node", "BAP");
    // Once its only button is granted, BAP has no children left in the tree.
    assertTrue(ok(call("XSBA0101", "query", inInfo)).getBlock("BAP").getRows().isEmpty());

    // XSBA0103 does not list the granted button BAP.B1.
    assertFalse(column(rows(page("XSBA0103", "query", "subjectId", groupId), "result"), "resourceEname").contains("BAP.B1"));
    // resource returns the new resource id, which is granted directly as objectId.
    ok(call("XSBA0103", "insertAuth", info(row(), row("subjectId", groupId, "objectId", page2))));
    // The resource group exists only through this row, and XSBA0102 finds it by name for the group
    // before it is granted.
    new JdbcTemplate(dataSource).update("INSERT INTO XS_RESOURCE_GROUP (ID, RESOURCE_GROUP_ENAME) VALUES ('BARGID', 'BARG')");
    assertEquals(Arrays.asList("BARGID"), column(rows(page("XSBA0102", "query", "resourceGroupEname", "BARG",
        "subjectId", groupId), "result"), "objectId"));
    ok(call("XSBA0102", "insertAuth", info(row(), row("subjectId", groupId, "objectId", "BARGID"))));
    // The three grants come back in this order, which the subList(0, 2) below depends on.
    assertEquals(Arrays.asList("BAP.B1", "BAP2", "BARG"), column(grants(groupId), "objectEname"));
    assertEquals(Arrays.asList("BAB"), column(rows(page("XSBA03", "queryUserGroupBySubjectId", "subjectId", groupId),
        "result"), "groupEname"));

    EiInfo delete = info(row(), row("groupId", groupId, "groupEname", "BAB"));
    // A base group that still holds grants cannot be deleted.
    assertEquals(-1, call("XSBA01", "delete", delete).getStatus());
    EiInfo deleteAuth = new EiInfo();
    // XSBA03 removes the first two grants, leaving only BARG; XSBA01 deleteAuth removes the rest,
    // and only then does the delete succeed.
    deleteAuth.addBlock("auth").addRows(grants(groupId).subList(0, 2));
    ok(call("XSBA03", "delete", deleteAuth));
    assertEquals(Arrays.asList("BARG"), column(rows(page("XSBA03", "query", "subjectId", groupId), "result"), "objectEname"));
    deleteAuth.getBlock("auth").setRows(grants(groupId));
    ok(call("XSBA01", "deleteAuth", deleteAuth));
    ok(call("XSBA01", "delete", delete));
    assertTrue(rows(page("XSBA01", "query", "groupEname", "BAB"), "result").isEmpty());
  }

  @Test
  public void orgTreeGroupsStartFromBaseGroups() {
    // tree builds the org chain BAO, BAOD, BAOT that expandPath returns for the team's id.
    tree("BAO");
    String team = orgId("BAOT");
    baseGroup("BAOB");
    assertEquals(Arrays.asList("BAOB"), column(rows(page("XSBA02", "queryBaseGroup", "groupEname", "BAOB"), "bases"),
        "groupEname"));
    // Org nodes are labelled by org id, so the root list contains the id of BAO and search returns
    // the team's id.
    assertTrue(column(nodes("XSBA0200", "$"), "label").contains(orgId("BAO")));
    assertEquals(Arrays.asList("BAO", "BAOD", "BAOT"), column(rows(page("XSBA0200", "expandPath", "node", team),
        "result"), "orgEname"));
    assertEquals(Arrays.asList(team), column(rows(page("XSBA0200", "search", "orgEname", "BAOT"), "result"), "label"));

    // The group is attached to the team by orgId with an empty parentId, and the row read back is
    // sent whole to delete.
    ok(call("XSBA02", "insertGroup", info(row(), row("groupEname", "BAOG", "groupCname", "组", "parentId", "",
        "orgId", team))));
    Map group = rows(page("XSBA02", "query", "orgId", team), "result").get(0);
    assertEquals("BAOG", group.get("groupEname"));
    ok(call("XSBA02", "delete", info(row(), group)));
    assertTrue(rows(page("XSBA02", "query", "orgId", team), "result").isEmpty());
  }

  @Test
  public void grantEditorsSplitAndChangeGrants() {
    String groupId = baseGroup("BAE");
    String page = resource("BAEP", "PAGE");
    resource("BAEP.B1", "BUTTON");
    String member = resource("BAEM", "PAGE");
    JdbcTemplate jdbc = new JdbcTemplate(dataSource);
    // Form names, menu entries under XS and the button name are written directly so the editors
    // can label BAEP, BAEM and BAEP.B1.
    jdbc.update("INSERT INTO TEDFA00 (FORM_ENAME, FORM_CNAME) VALUES ('BAEP', '资源BAEP'), ('BAEM', '资源BAEM')");
    jdbc.update("INSERT INTO ED_MENU (NODE_ENAME, PARENT_NODE) VALUES ('BAEP', 'XS'), ('BAEM', 'XS')");
    jdbc.update("INSERT INTO TEDFA01 (FORM_ENAME, BUTTON_ENAME, BUTTON_CNAME) VALUES ('BAEP', 'B1', '资源BAEP.B1')");
    jdbc.update("INSERT INTO XS_RESOURCE_GROUP (ID, RESOURCE_GROUP_ENAME) VALUES ('BAERGID', 'BAERG')");
    // BAEM is placed in resource group BAERG, so the group reaches BAEM only through the BAERG
    // grant.
    jdbc.update("INSERT INTO XS_RESOURCE_GROUP_MEMBER (RESOURCE_MEMBER_ID, RESOURCE_PARENT_ID, MEMBER_TYPE) "
        + "VALUES (?, 'BAERGID', 'RESOURCE')", member);
    ok(call("XSBA0102", "insertAuth", info(row(), row("subjectId", groupId, "objectId", "BAERGID"))));

    EiInfo inInfo = info(row("groupId", groupId));
    // The page is granted through the editor's text form, English name, three dashes, Chinese
    // name.
    inInfo.addBlock("newAuth").addRow(row("text", "BAEP---资源BAEP"));
    ok(call("XSBA0301", "insertUserGroupAuth", inInfo));
    // Both editors show BAEP.PAGE, granted directly, and BAEM.PAGE, granted through BAERG, as
    // held; BAEP.B1 stays ungranted with BAEP as its parent, and BAEP itself stays among the
    // ungranted nodes.
    for (String service : new String[]{"XSBA0301", "XSOG0401"}) {
      EiInfo outInfo = ok(call(service, "initLoad", info(row("groupId", groupId))));
      List<Object> have = column(outInfo.getBlock("haveAuth").getRows(), "label");
      assertTrue(have.containsAll(Arrays.asList("BAEP.PAGE", "BAEM.PAGE")));
      List<Map> noAuth = outInfo.getBlock("noAuth").getRows();
      assertEquals("BAEP", noAuth.get(column(noAuth, "label").indexOf("BAEP.B1")).get("parent"));
      assertTrue(column(noAuth, "label").contains("BAEP"));
    }

    inInfo = info(row("groupId", groupId));
    // A haveAuth row names the grant to take away and a newAuth row the one to add, so after the
    // update the group holds the button and BAERG but no longer the page id.
    inInfo.addBlock("haveAuth").addRow(row("text", "BAEP---资源BAEP"));
    inInfo.addBlock("newAuth").addRow(row("text", "BAEP.B1---资源BAEP.B1"));
    ok(call("XSOG0401", "updateUserGroupAuth", inInfo));
    assertEquals(Arrays.asList("BAEP.B1", "BAERG"), column(grants(groupId), "objectEname"));
    assertFalse(column(grants(groupId), "objectId").contains(page));
  }
}
