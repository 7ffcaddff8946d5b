/*
 * Runs each Excel import end to end. upload builds an in-memory .xlsx and posts it through
 * XSOrgTest.call. The returned message is checked against read's summary text, and the data is
 * read back through the xs query pages (names, column) or through the service's own syncCompare
 * blocks (compare). Tests marked @Transactional are rolled back by the Spring test runner, so the
 * table-replacing FA imports leave nothing behind. The unmarked tests commit their data, so
 * repeated imports in them must report zero new rows.
 */
package com.renrirex.xservices.xs;

import com.renrirex.iplat4j.core.ei.EiInfo;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.annotation.Transactional;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static com.renrirex.xservices.xs.XSOrgTest.call;
import static com.renrirex.xservices.xs.XSOrgTest.column;
import static com.renrirex.xservices.xs.XSOrgTest.ok;
import static com.renrirex.xservices.xs.XSOrgTest.resource;
import static com.renrirex.xservices.xs.XSOrgTest.rows;
import static com.renrirex.xservices.xs.XSRosterSyncTest.names;
import static org.junit.Assert.assertEquals;

/**
 * The Excel imports: full replace and compare-export (fa: FA28-35; those that clear tables run in a transaction that
 * is rolled back) and the incremental import (up: XSUP00), read back through the xs pages.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class XSExcelImportTest {

  /**
   * XSOrgTest.signInAs puts the administrator into the security context before each test, because
   * the imports and pages run as the signed-in user.
   */
  @Before
  public void signInAsAdministrator() {
    XSOrgTest.signInAs("admin");
  }

  @After
  public void signOut() {
    // Clears the thread's authentication so that a test that switched user, such as the
    // level-administrator one, does not leak its identity into the next test.
    SecurityContextHolder.clearContext();
  }

  /** Uploads as "file" an .xlsx of a header row of the given width and the comma-separated rows (digits as numbers). */
  static EiInfo upload(String service, String method, int columns, String... rows) throws IOException {
    // Try-with-resources closes the workbook and the byte stream after the bytes are taken and the
    // service call has returned.
    try (XSSFWorkbook workbook = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
      Sheet sheet = workbook.createSheet();
      Row header = sheet.createRow(0);
      // The header gives the sheet its width, and tests pass the same count as the cells in each
      // row. For example, XSFA28 expects 9 columns, and a header of 8 is refused.
      for (int j = 0; j < columns; j++) {
        header.createCell(j).setCellValue("c" + j);
      }
      for (int i = 0; i < rows.length; i++) {
        Row row = sheet.createRow(i + 1);
        // A limit of -1 keeps trailing empty strings, so "admin,,,,,,,," still yields 9 cells; the
        // default split would return just ["admin"].
        String[] cells = rows[i].split(",", -1);
        for (int j = 0; j < cells.length; j++) {
          // Digit-only text such as "1001" or "139" is written as a numeric cell holding 1001.0,
          // so the services meet real numeric cells. Anything else, including "", becomes a string
          // cell.
          if (cells[j].matches("\\d+")) {
            row.createCell(j).setCellValue(Double.parseDouble(cells[j]));
          } else {
            row.createCell(j).setCellValue(cells[j]);
          }
        }
      }
      workbook.write(out);
      EiInfo inInfo = new EiInfo();
      // The part gets the field name "file", a null content type and the workbook bytes, and it is
      // stored under the EiInfo key "file".
      inInfo.set("file", new MockMultipartFile("file", "import.xlsx", null, out.toByteArray()));
      return call(service, method, inInfo);
    }
  }

  /**
   * Gives the usual summary message: read(2, 1) is "共读取2条记录,其中1条记录导入成功。", meaning two rows read
   * and one imported.
   */
  static String read(int n, int ok) {
    return "共读取" + n + "条记录,其中" + ok + "条记录导入成功。";
  }

  /**
   * Calls the service's syncCompare, requires success through ok, and returns the rows of the
   * named block, e.g. TESUSERINFO for XSFA28.
   */
  static List<Map> compare(String service, String block) {
    return rows(ok(call(service, "syncCompare", new EiInfo())), block);
  }

  @Test
  public void usersImportOnceAndExport() throws IOException {
    // Only the new user counts as imported; the row for the existing admin account is read but not
    // imported.
    assertEquals(read(2, 1), ok(upload("XSFA28", "readFile", 9, "faxuser1,1001,导入用户,0,,,139,x@example.com,USER",
        "admin,,,,,,,,")).getMsg());
    // The user id given in the second column, 1001, is kept, as XS01 shows.
    assertEquals(Arrays.asList("1001"), names("XS01", "userId", "loginName", "faxuser1"));
    assertEquals("导入用户", compare("XSFA28", "TESUSERINFO").stream().filter(r -> "1001".equals(r.get("ID"))).findFirst()
        .get().get("CNAME"));
    // A file one column short of the 9-column template gets status -1 and a message naming both
    // counts.
    EiInfo outInfo = upload("XSFA28", "readFile", 8, "faxuser2,,缺列,0,,,,");
    assertEquals(-1, outInfo.getStatus());
    assertEquals("导入失败!当前导入文件的列数为:[8]列,模板中列数为[9]列,请重新选择正确的导入文件.", outInfo.getMsg());
  }

  @Test
  @Transactional
  public void groupsAndMembersReplaceTheirTables() throws IOException {
    // FAXG2 gives FAXG1 as its parent in the eighth column, and both rows import.
    assertEquals(read(2, 2), ok(upload("XSFA29", "readFile", 10, "FAXG1,faxg1,导入组一,,,NORMAL,1,,,",
        "FAXG2,,导入组二,,,MANAGERGROUP,2,FAXG1,,")).getMsg());
    assertEquals(Arrays.asList("FAXG1", "FAXG2"), column(compare("XSFA29", "TESGROUPINFO"), "NAME"));
    // Members are queried by FAXG1's second-column id, faxg1.
    assertEquals(Arrays.asList("FAXG2"), names("XS03", "memberEname", "parentId", "faxg1"));

    // The row for nosuchuser, which has no account, is rejected, so one of the two rows imports.
    assertEquals(read(2, 1), ok(upload("XSFA30", "readFile", 8, "admin,,,USER,FAXG1,,,1", "nosuchuser,,,USER,FAXG1,,,1"))
        .getMsg());
    // The member import replaced the whole table: FAXG2 is no longer under faxg1, and only admin
    // is.
    assertEquals(Arrays.asList("admin"), names("XS03", "memberEname", "parentId", "faxg1"));
    assertEquals(Arrays.asList("admin"), column(compare("XSFA30", "TESGROUPMEMBER"), "MEMBERID"));
  }

  @Test
  @Transactional
  public void pagesAndButtonsReplaceTheirTablesAndResources() throws IOException {
    // The OTHER_ row is counted as read but not imported. XSERVICES_FAXF1 is stored as FAXF1, as
    // the next assertion shows.
    assertEquals(read(3, 2), ok(upload("XSFA31", "readFile", 12, "XSERVICES_FAXF1,faxf1,导入画面,1,,XS,FA,,,,1,",
        "OTHER_FAXF2,,别的,,,,,,,,1,", "XS01,xs01,用户管理,,,XS,,,,,1,")).getMsg());
    // An empty filter lists every page resource, and after the replace only the two imported pages
    // remain.
    assertEquals(Arrays.asList("FAXF1", "XS01"), names("XS1902", "resourceEname", "resourceEname", ""));
    assertEquals(Arrays.asList("faxf1", "xs01"), column(compare("XSFA31", "TESFORMRESINFO").subList(0, 2), "ACLID"));

    // The second button packs its fields into one "@"-separated first cell instead of separate
    // columns.
    assertEquals(read(2, 2), ok(upload("XSFA32", "readFile", 13, "XSERVICES_FAXF1,B1,faxb1,r1,按钮一,,1,1,,,/uri,0,0",
        "FAXF1,B2@r2@2@ @1,,,按钮二,,,,,,,,")).getMsg());
    assertEquals(Arrays.asList("FAXF1.B1", "FAXF1.B2"), names("XS2002", "resourceEname", "resourceEname", "FAXF1"));
    // The export joins a button's fields with "@", so the empty fourth field leaves "@@".
    assertEquals("B1@r1@1@@1@/uri@0@0", compare("XSFA32", "TESBUTTONRESINFO").stream()
        .filter(r -> "faxb1".equals(r.get("ACLID"))).findFirst().get().get("NAME"));
  }

  @Test
  @Transactional
  public void resourceGroupsMembersAndGrantsReplaceTheirTables() throws IOException {
    // The ROOT row names itself, and FAXR1 is placed under ROOT.
    assertEquals(read(2, 2), ok(upload("XSFA33", "readFile", 7, "ROOT,ROOT,资源组,0,,", "FAXR1,faxr1,导入资源组,1,ROOT,"))
        .getMsg());
    assertEquals(Arrays.asList("FAXR1", "ROOT"), column(compare("XSFA33", "TESGROUPINFO"), "NAME"));
    // Creates page FAXP and keeps its resource id, which must match the ACLID exported for the
    // FAXP grant.
    String page = resource("FAXP", "PAGE");
    // NOPE is not an existing resource, so only the FAXP row imports.
    assertEquals(read(2, 1), ok(upload("XSFA34", "readFile", 8, "FAXP,,,RESOURCE,1,FAXR1,,", "NOPE,,,RESOURCE,1,FAXR1,,"))
        .getMsg());
    assertEquals(Arrays.asList("FAXP"), names("XS06", "memberEname", "resourceParentId", "faxr1"));
    assertEquals(Arrays.asList(page), column(compare("XSFA34", "TESGROUPACCESS"), "ACLID"));

    assertEquals(read(2, 2), ok(upload("XSFA35", "readFile", 9, "admin,,,USER,FAXR1,,,RESOURCE_GROUP,MANAGE",
        "admin,,,USER,FAXP,,,RESOURCE,")).getMsg());
    assertEquals(Arrays.asList("MANAGE"), names("XS07", "operationType", "objectName", "FAXR1"));
    // A set comparison is used because the export order of the resource group's id faxr1 and the
    // page id is not fixed.
    assertEquals(new HashSet<>(Arrays.asList("faxr1", page)), new HashSet<>(column(compare("XSFA35", "TESGROUPMEMBER"), "GROUPID")));
    // This file omits the ninth, operation column; the replace drops the MANAGE grant, and the new
    // grant reads as ACCESS.
    assertEquals(read(1, 1), ok(upload("XSFA35", "readFile", 8, "admin,,,USER,FAXR1,,,RESOURCE_GROUP")).getMsg());
    assertEquals(Arrays.asList("ACCESS"), names("XS07", "operationType", "objectName", "FAXR1"));
  }

  @Test
  @Transactional
  public void filesWithTooFewColumnsAreRefusedAndChangeNothing() throws IOException {
    // One grant is seeded so that the final check shows a refused file did not empty
    // TESGROUPMEMBER.
    ok(upload("XSFA35", "readFile", 9, "admin,,,USER,ROOT,,,RESOURCE_GROUP,ACCESS"));
    List<Map> groups = compare("XSFA29", "TESGROUPINFO"), resourceGroups = compare("XSFA33", "TESGROUPINFO"),
        grants = compare("XSFA35", "TESGROUPMEMBER");
    // Each job is SERVICE.METHOD.COLUMNS, where COLUMNS is the template width that the service
    // expects.
    for (String job : ("XSFA29.readFile.10 XSFA30.readFile.8 XSFA31.readFile.12 XSFA32.readFile.13 XSFA33.readFile.7 "
        + "XSFA34.readFile.8 XSFA35.readFile.8 XSUP00.importUser.10 XSUP00.importUserGroup.10 XSUP00.importUserGroupMember.8 "
        + "XSUP00.importButton.13 XSUP00.importResource.7 XSUP00.importResourceGroupMember.8 XSUP00.importAuthorization.8 "
        + "XSUP00.importOrganization.10 XSUP00.importOrganizationUserMember.6 XSUP00.importOrganizationUserGroupMember.6 "
        + "XSUP00.importUserGroupByRule.8 XSUP00.importButtonWithResId.13").split(" ")) {
      String[] j = job.split("\\.");
      int n = Integer.parseInt(j[2]);
      // Sends n-1 columns: a header of that width and a row of "FAXBAD" plus n-2 commas. For
      // example, XSFA33.readFile.7 sends 6 columns and expects "[6]…[7]". The job name labels any
      // failure.
      assertEquals(job, "导入失败!当前导入文件的列数为:[" + (n - 1) + "]列,模板中列数为[" + n + "]列,请重新选择正确的导入文件.",
          upload(j[0], j[1], n - 1, "FAXBAD" + ",".repeat(n - 2)).getMsg());
    }
    // Snapshots taken before the refused files must be unchanged afterwards.
    assertEquals(groups, compare("XSFA29", "TESGROUPINFO"));
    assertEquals(resourceGroups, compare("XSFA33", "TESGROUPINFO"));
    assertEquals(1, grants.size());
    assertEquals(grants, compare("XSFA35", "TESGROUPMEMBER"));
  }

  @Test
  public void upImportsUsersGroupsAndMembersOnce() throws IOException {
    assertEquals(read(1, 1), ok(upload("XSUP00", "importUser", 10, "upxuser1,,升级用户,0,,,,,USER,1")).getMsg());
    // The same user a second time gives 0 of 1, so importUser only adds new users.
    assertEquals(read(1, 0), ok(upload("XSUP00", "importUser", 10, "upxuser1,,升级用户,0,,,,,USER,1")).getMsg());
    assertEquals(Arrays.asList("1"), names("XS01", "gender", "loginName", "upxuser1"));
    // This message counts groups and parent links separately: both groups are imported, one under
    // root and one under UPXG1.
    assertEquals("共读取2条记录,其中2条用户组记录导入成功。2条用户组关系记录导入成功。", ok(upload("XSUP00", "importUserGroup", 10,
        "UPXG1,upxg1,升级组一,,,NORMAL,1,root,,", "UPXG2,upxg2,升级组二,,,NORMAL,2,UPXG1,,")).getMsg());
    assertEquals(Arrays.asList("UPXG2"), names("XS03", "memberEname", "parentId", "upxg1"));
    assertEquals(read(1, 1), ok(upload("XSUP00", "importUserGroupMember", 8, "upxuser1,,,USER,UPXG2,,,1")).getMsg());
    assertEquals(read(1, 0), ok(upload("XSUP00", "importUserGroupMember", 8, "upxuser1,,,USER,UPXG2,,,1")).getMsg());
    assertEquals(Arrays.asList("upxuser1"), names("XS03", "memberEname", "parentId", "upxg2"));
  }

  @Test
  public void upImportsPagesButtonsResourceGroupsAndGrants() throws IOException {
    assertEquals(read(2, 2), ok(upload("XSUP00", "importForm", 12, "XSERVICES_UPXF1,,升级画面,1,,XS,UP,,,,1,",
        "UPXF2,,升级画面二,,,XS,,,,,0,")).getMsg());
    // The unprefixed UPXF1 matches the page already imported from XSERVICES_UPXF1, so nothing is
    // added.
    assertEquals(read(1, 0), ok(upload("XSUP00", "importForm", 12, "UPXF1,,升级画面,1,,XS,UP,,,,1,")).getMsg());
    assertEquals(Arrays.asList("UPXF1", "UPXF2"), names("XS1901", "resourceEname", "resourceEname", "UPXF"));
    EiInfo outInfo = upload("XSUP00", "importForm", 11, "UPXF9,,缺列,,,,,,,,");
    assertEquals("导入失败!当前导入文件的列数为:[11]列,模板中列数为[12]列,请重新选择正确的导入文件.", outInfo.getMsg());
    ok(upload("XSUP00", "importButton", 13, "UPXF1,B1,,r1,升级按钮,,1,1,,,,0,0"));
    assertEquals(Arrays.asList("UPXF1.B1"), names("XS2001", "resourceEname", "resourceEname", "UPXF"));
    // Unlike importForm, this row carries its own id, upxf3, and the page shows up on XS1902.
    ok(upload("XSUP00", "importFormWithResId", 12, "UPXF3,upxf3,升级画面三,,,XS,,,,,1,"));
    assertEquals(Arrays.asList("UPXF3"), names("XS1902", "resourceEname", "resourceEname", "UPXF"));
    assertEquals(read(1, 1), ok(upload("XSUP00", "importButtonWithResId", 13, "UPXF3,B9,,r1,按钮,,1,1,,,,0,0")).getMsg());
    assertEquals(Arrays.asList("UPXF3.B9"), names("XS2002", "resourceEname", "resourceEname", "UPXF3"));

    assertEquals(read(1, 1), ok(upload("XSUP00", "importResource", 7, "UPXR1,upxr1,升级资源组,1,ROOT,")).getMsg());
    assertEquals(Arrays.asList("ROOT"), names("XS06", "resourceParentName", "resourceMemberId", "upxr1"));
    assertEquals(read(1, 1), ok(upload("XSUP00", "importResourceGroupMember", 8, "UPXF3,,,RESOURCE,1,UPXR1,,")).getMsg());
    assertEquals(Arrays.asList("UPXF3"), names("XS06", "memberEname", "resourceParentId", "upxr1"));
    // importAuthorization accepts both an 8-column file and a 9-column file that names the
    // operation.
    assertEquals(read(1, 1), ok(upload("XSUP00", "importAuthorization", 8, "admin,,,USER,UPXF3,,,RESOURCE")).getMsg());
    assertEquals(read(1, 1), ok(upload("XSUP00", "importAuthorization", 9, "admin,,,USER,UPXR1,,,RESOURCE_GROUP,ACCESS"))
        .getMsg());
    // A repeated grant is read but not imported.
    assertEquals(read(1, 0), ok(upload("XSUP00", "importAuthorization", 9, "admin,,,USER,UPXR1,,,RESOURCE_GROUP,ACCESS"))
        .getMsg());
    assertEquals(Arrays.asList("admin"), names("XS07", "subjectName", "objectName", "UPXR1"));
  }

  @Test
  public void upImportsOrgsTheirMembersAndLevelAdministrators() throws IOException {
    // UPXOD is placed under UPXO, and UPXO is placed under root.
    assertEquals(read(2, 2), ok(upload("XSUP00", "importOrganization", 10, "UPXO,,升级公司,,company,,1,root,,",
        "UPXOD,,升级部门,,dept,,2,UPXO,,")).getMsg());
    assertEquals(Arrays.asList("UPXOD"), column(XSOrgTest.list(XSOrgTest.api("getSubOrgInfoByOrgEname", "orgEname", "UPXO")),
        "orgEname"));
    ok(upload("XSUP00", "importUser", 10, "upxlv,,分级管理员,0,,,,,USER,1"));
    assertEquals(read(1, 1), ok(upload("XSUP00", "importOrganizationUserMember", 6, "upxlv,,,UPXOD,,")).getMsg());
    assertEquals(Arrays.asList("upxlv"), column(XSOrgTest.list(XSOrgTest.api("getUserInfoByOrgEname", "orgEname", "UPXOD")),
        "loginName"));
    // Builds group UPXB for organization UPXOD, gives upxlv to it, and reports each count.
    assertEquals("共读取1条记录,其中维护用户组1条记录。维护用户组之间的关系0条记录。维护组织机构与用户组关系1条记录。维护用户组与用户之间关系1条记录",
        ok(upload("XSUP00", "importUserGroupByRule", 8, "UPXB,基础组,UPXOD,,NORMAL,1,upxlv,1")).getMsg());
    // The rule-built group is addressed as "UPXB@UPXOD"; linking it to UPXO a second time reports
    // 0.
    assertEquals(read(1, 1), ok(upload("XSUP00", "importOrganizationUserGroupMember", 6, "UPXB@UPXOD,,,UPXO,,")).getMsg());
    assertEquals(read(1, 0), ok(upload("XSUP00", "importOrganizationUserGroupMember", 6, "UPXB@UPXOD,,,UPXO,,")).getMsg());
    assertEquals(new HashSet<>(Arrays.asList("UPXO", "UPXOD")), new HashSet<>(column(XSOrgTest.list(
        XSOrgTest.api("getOrgInfoByGroupEname", "groupEname", "UPXB@UPXOD")), "orgEname")));
    // Looks up upxlv's user id, then the groups that contain it; the rule-built group shows as
    // "[升级部门]基础组".
    assertEquals(Arrays.asList("[升级部门]基础组"), names("XS03", "parentName", "memberId",
        names("XS01", "userId", "loginName", "upxlv").get(0)));

    resource("UPXOPAGE", "PAGE");
    // The second row repeats the first and fails for "other reasons".
    assertEquals("共读取2条记录,共成功插入1条记录,其中第[2]因其他原因插入失败", ok(upload("XSUP00", "importLvResource", 5,
        "UPXOD,,UPXOPAGE,,RESOURCE", "UPXOD,,UPXOPAGE,,RESOURCE")).getMsg());
    // NOORG is an unknown organization, so its row fails the required-field check.
    assertEquals("共读取2条记录,共成功插入1条记录,其中第[2]因必填项缺失或必填项数据未经过验证失败", ok(upload("XSUP00", "importLvAdmin", 11,
        "UPXOD,,upxlv,,0,0,0,1,0,0,0", "NOORG,,upxlv,,1,1,1,1,1,1,1")).getMsg());
    // Signed in as the level administrator created above, XSLV0300 lists only the organization
    // that upxlv administers.
    XSOrgTest.signInAs("upxlv");
    assertEquals(Arrays.asList("UPXOD"), column(rows(ok(call("XSLV0300", "initLoad", new EiInfo())), "$"), "orgEname"));
  }
}
