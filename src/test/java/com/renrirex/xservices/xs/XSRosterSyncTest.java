/*
 * Integration tests that drive the roster sync services XSFA15 to XSFA27 and the lookups in
 * XSFAUtils, sending blocks as a roster client does, then read the results back through the xs
 * query pages. sync builds a request from any number of named blocks, names pulls one column from
 * a query page, groupId finds a user group's id under root, and exists answers only a lookup's
 * status. Each test adds groups, forms or resources before the members and grants that link them,
 * and later steps depend on the ids the earlier ones produced.
 */
package com.renrirex.xservices.xs;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiInfo;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static com.renrirex.xservices.xs.XSOrgTest.call;
import static com.renrirex.xservices.xs.XSOrgTest.column;
import static com.renrirex.xservices.xs.XSOrgTest.info;
import static com.renrirex.xservices.xs.XSOrgTest.ok;
import static com.renrirex.xservices.xs.XSOrgTest.page;
import static com.renrirex.xservices.xs.XSOrgTest.resource;
import static com.renrirex.xservices.xs.XSOrgTest.row;
import static com.renrirex.xservices.xs.XSOrgTest.rows;
import static org.junit.Assert.assertEquals;

/** The roster client's sync of users, groups, pages, buttons and grants (fa: FA15-27, XSFAUtils), read back through the xs pages. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class XSRosterSyncTest {

  @Before
  public void signInAsAdministrator() {
    XSOrgTest.signInAs("admin");
  }

  @After
  public void signOut() {
    SecurityContextHolder.clearContext();
  }

  /** Calls service.method with blocks: each String names a block, the maps after it are its rows. */
  static EiInfo sync(String service, String method, Object... blocksAndRows) {
    EiInfo inInfo = new EiInfo();
    EiBlock block = null;
    for (Object o : blocksAndRows) {
      if (o instanceof String) {
        block = inInfo.addBlock((String) o);
      } else {
        block.addRow((Map) o);
      }
    }
    return call(service, method, inInfo);
  }

  /**
   * Runs the page's query with the filter pairs and returns the key's value from each row of
   * "result".
   */
  static List<Object> names(String service, String key, Object... inqu) {
    return column(rows(page(service, "query", inqu), "result"), key);
  }

  /**
   * Lists root's USER_GROUP members and takes the memberId of the one with this ename;
   * Optional.get throws if none matches.
   */
  static String groupId(String ename) {
    return (String) rows(page("XS03", "query", "parentId", "root", "memberType", "USER_GROUP"), "result").stream()
        .filter(r -> ename.equals(r.get("memberEname"))).findFirst().get().get("memberId");
  }

  /**
   * Only the status is returned: the tests read 1 as found and 0 as not found, and expect -1 when
   * no attributes are sent.
   */
  static Object exists(String method, Object... attrs) {
    return call("XSFAUtils", method, info(row(attrs))).getStatus();
  }

  @Test
  public void usersAreAddedChangedAndRemoved() {
    Map op = row("userid", "roster");
    // ISENABLE 1 gives isLocked "1" and ISENABLE 0 gives "-1", as the filter "fasync" matches both
    // users.
    assertEquals("同步用户成功!", ok(sync("XSFA15", "syncUser", "Table1", op, "INSERT_BLOCK",
        row("ENAME", "fasync1", "CNAME", "同步一", "ISENABLE", 1), row("ENAME", "fasync2", "CNAME", "同步二", "ISENABLE", 0))).getMsg());
    assertEquals(Arrays.asList("1", "-1"), names("XS01", "isLocked", "loginName", "fasync"));
    // Update and delete go in one request; afterwards only fasync1 remains, with the new name.
    ok(sync("XSFA15", "syncUser", "Table1", op, "UPDATE_BLOCK", row("ENAME", "fasync1", "CNAME", "改名", "ISENABLE", 1),
        "DELETE_BLOCK", row("ENAME", "fasync2")));
    assertEquals(Arrays.asList("改名"), names("XS01", "userName", "loginName", "fasync"));
  }

  @Test
  public void groupsAndMembersAreSynced() {
    // grouptype "0" makes user groups; "1", set below, makes resource groups.
    Map op = row("userid", "roster", "grouptype", "0");
    ok(sync("XSFA16", "syncGroup", "Table1", op, "INSERT_BLOCK", row("ID", 1, "NAME", "FASG1", "GROUPDESCRIPTION", "组一"),
        row("ID", 2, "NAME", "FASG2", "GROUPDESCRIPTION", "组二")));
    String id = groupId("FASG1");
    // Table1 names the group and the operator, Table2 the users to add; removal reads its users
    // from Table3.
    ok(sync("XSFA17", "insertGroupUser", "Table1", row("user", "roster", "groupname", "FASG1"), "Table2", row("username", "admin")));
    assertEquals(Arrays.asList("admin"), names("XS03", "memberEname", "parentId", id));
    ok(sync("XSFA18", "deleteGroupUser", "Table1", row("user", "roster", "groupname", "FASG1"), "Table3", row("username", "admin")));
    assertEquals(Collections.emptyList(), names("XS03", "memberEname", "parentId", id));
    // The update renames FASG1 by NAME, and FASG2 is deleted in the same request.
    ok(sync("XSFA16", "syncGroup", "Table1", op, "UPDATE_BLOCK", row("NAME", "FASG1", "GROUPDESCRIPTION", "新组一"),
        "DELETE_BLOCK", row("NAME", "FASG2", "GROUPDESCRIPTION", "组二")));
    assertEquals(Arrays.asList("新组一"), names("XS03", "memberName", "memberId", id));
    // An update without GROUPDESCRIPTION leaves the name as it was.
    ok(sync("XSFA16", "syncGroup", "Table1", op, "UPDATE_BLOCK", row("NAME", "FASG1")));
    assertEquals(Arrays.asList("新组一"), names("XS03", "memberName", "memberId", id));
    assertEquals(0, exists("getUserGroup", "groupEname", "FASG2"));

    op.put("grouptype", "1");
    // A new resource group is placed under the parent "ROOT".
    ok(sync("XSFA16", "syncGroup", "Table1", op, "INSERT_BLOCK", row("NAME", "FASR1", "GROUPDESCRIPTION", "资源组一")));
    assertEquals(Arrays.asList("ROOT"), names("XS06", "resourceParentName", "memberType", "RESOURCE_GROUP",
        "resourceMemberId", names("XS05", "resourceGroupId", "resourceGroupEname", "FASR1").get(0)));
    ok(sync("XSFA16", "syncGroup", "Table1", op, "UPDATE_BLOCK", row("NAME", "FASR1", "GROUPDESCRIPTION", "新资源组")));
    assertEquals(Arrays.asList("新资源组"), names("XS05", "resourceGroupCname", "resourceGroupEname", "FASR1"));
    ok(sync("XSFA16", "syncGroup", "Table1", op, "DELETE_BLOCK", row("NAME", "FASR1", "GROUPDESCRIPTION", "")));
    assertEquals(0, exists("getResourceGroup", "resourceGroupEname", "FASR1"));
  }

  @Test
  public void pagesButtonsResourceGroupMembersAndGrantsAreSynced() {
    // The form XSERVICES_FAF1 is stored as FAF1; OTHER_FAF2 is not listed for the filter "FAF"
    // afterwards.
    ok(sync("XSFA19", "syncForm", "INSERT_BLOCK", row("ACLID", 101, "NAME", "XSERVICES_FAF1", "DESCRIPTION", "同步画面",
        "ICONNUM", "1", "DLLNAME", "XSFA"), row("ACLID", 102, "NAME", "OTHER_FAF2", "DESCRIPTION", "别的", "ICONNUM", "1",
        "DLLNAME", "XS")));
    // Button "B1" of form XSERVICES_FAF1 appears as resource FAF1.B1.
    ok(sync("XSFA20", "syncButton", "INSERT_BLOCK", row("FNAME", "XSERVICES_FAF1", "NAME", "B1@r1@1@ @1",
        "DESCRIPTION", "按钮", "ACLID", 103)));
    assertEquals(Arrays.asList("FAF1"), names("XS1901", "resourceEname", "resourceEname", "FAF"));
    assertEquals(Arrays.asList("FAF1.B1"), names("XS2001", "resourceEname", "resourceEname", "FAF"));
    // An update whose NAME has only two "@" parts is refused with -1.
    assertEquals(-1, sync("XSFA20", "syncButton", "UPDATE_BLOCK", row("FNAME", "XSERVICES_FAF1", "NAME", "B1@r2",
        "DESCRIPTION", "改")).getStatus());
    ok(sync("XSFA19", "syncForm", "UPDATE_BLOCK", row("ACLID", 101, "NAME", "XSERVICES_FAF1", "DESCRIPTION", "改名画面",
        "ICONNUM", "1", "DLLNAME", "XS")));
    assertEquals(Arrays.asList("改名画面"), names("XS1901", "resourceCname", "resourceEname", "FAF1"));

    // The page must exist as a resource before it can join a resource group.
    resource("FAF1", "PAGE");
    ok(sync("XSFA16", "syncGroup", "Table1", row("userid", "roster", "grouptype", "1"), "INSERT_BLOCK",
        row("NAME", "FASR2", "GROUPDESCRIPTION", "资源组二")));
    String rg = (String) names("XS05", "resourceGroupId", "resourceGroupEname", "FASR2").get(0);
    // Of the two forms named, only FAF1 becomes a member of the group.
    ok(sync("XSFA21", "insertResourceGroupMember", "Table1", row("groupname4j", "FASR2", "restype", "form"),
        "Table2", row("resname", "XSERVICES_FAF1"), row("resname", "OTHER_FAF2")));
    assertEquals(Arrays.asList("FAF1"), names("XS06", "memberEname", "resourceParentId", rg));
    ok(sync("XSFA16", "syncGroup", "Table1", row("userid", "roster", "grouptype", "0"), "INSERT_BLOCK",
        row("NAME", "FASG3", "GROUPDESCRIPTION", "组三")));
    // The block name chooses the action: GROUP_RES_ADD grants the resource group to the user group
    // and RES_GROUP_RMV takes the grant back.
    ok(sync("XSFA23", "syncAuth", "GROUP_RES_ADD", row("usergroupname", "FASG3", "resgroupname", "FASR2")));
    assertEquals(Arrays.asList("FASR2"), names("XS07", "objectName", "subjectId", groupId("FASG3")));
    ok(sync("XSFA23", "syncAuth", "RES_GROUP_RMV", row("usergroupname", "FASG3", "resgroupname", "FASR2")));
    assertEquals(Collections.emptyList(), names("XS07", "objectName", "subjectId", groupId("FASG3")));
    ok(sync("XSFA22", "deleteResourceGroupMember", "Table1", row("groupname4j", "FASR2", "restype", "form",
        "resname4j", "XSERVICES_FAF1")));
    assertEquals(Collections.emptyList(), names("XS06", "memberEname", "resourceParentId", rg));
    // After the delete, the form lookup answers 0.
    ok(sync("XSFA19", "syncForm", "DELETE_BLOCK", row("ACLID", 101, "NAME", "XSERVICES_FAF1", "DESCRIPTION", "",
        "ICONNUM", "1", "DLLNAME", "XS")));
    assertEquals(0, exists("getForm", "formEname", "FAF1"));
  }

  @Test
  public void caMarketBlocksAreImported() {
    // Forms come from block TESFORMRESINFO and buttons from TESBUTTONRESINFO; the message counts
    // one of each.
    EiInfo outInfo = ok(sync("XSFA24", "importResource", "TESFORMRESINFO", row("NAME", "XSERVICES_FAC1",
        "DESCRIPTION", "市场画面", "ICONNUM", "1", "DLLNAME", "XS", "ACLID", 201), "TESBUTTONRESINFO",
        row("FNAME", "XSERVICES_FAC1", "NAME", "B1@r@1@ @1", "DESCRIPTION", "市场按钮", "NEWACLID", 202)));
    assertEquals("新增画面1条，新增按钮1条", outInfo.getMsg());
    assertEquals(1, exists("getButton", "formEname", "FAC1", "buttonEname", "B1"));
    assertEquals(-1, exists("getResource"));

    resource("FAC1", "PAGE");
    // The row names the group and the form with an empty button name, and the page FAC1 becomes
    // the group's member.
    assertEquals("新增资源组1条，新增关系1条", ok(sync("XSFA25", "importResourceGroup", "Table1", row("groupename", "FACR",
        "groupcname", "市场资源组", "fname", "XSERVICES_FAC1", "name", ""))).getMsg());
    String rg = (String) names("XS05", "resourceGroupId", "resourceGroupEname", "FACR").get(0);
    assertEquals(1, exists("getResourceGroup", "resourceGroupId", rg));
    assertEquals(Arrays.asList("FAC1"), names("XS06", "memberEname", "resourceParentId", rg));

    // Both rows name the same group, so it is created once; only facuser1 is new as a user, and
    // each row adds one relation.
    assertEquals("新增用户1条，新增资源组1条，新增关系2条", ok(sync("XSFA26", "importUserGroup", "Table1",
        row("groupename", "FACG", "groupcname", "市场组", "userid", "facuser1", "username", "市场用户"),
        row("groupename", "FACG", "groupcname", "市场组", "userid", "admin", "username", "管理员"))).getMsg());
    assertEquals(new HashSet<>(Arrays.asList("admin", "facuser1")), new HashSet<>(names("XS03", "memberEname", "parentId", groupId("FACG"))));

    // The NOGROUP row adds nothing, so one grant is counted.
    assertEquals("新增授权关系1条", ok(sync("XSFA27", "importAuth", "Table1", row("groupid", "FACG", "resgroupid", "FACR"),
        row("groupid", "NOGROUP", "resgroupid", "FACR"))).getMsg());
    assertEquals(Arrays.asList("FACR"), names("XS07", "objectName", "subjectId", groupId("FACG")));
  }
}
