/*
 * Stand-in for the iPlat4j platform's page (form) and button registry services (the platform is not in the repo):
 * S_ED_04 pages by "formEname" as attribute list; S_ED_40/41/42 add, remove, change the pages of block result
 * (TEDFA00), S_ED_43/44/45 the buttons (TEDFA01); rows keyed by the column names in lower case.
 */
package com.renrirex.iplat4j.ed.service;

import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.service.impl.ServiceBase;

import java.util.HashMap;
import java.util.Map;

public class ServiceEDForm extends ServiceBase {

  public EiInfo queryForm(EiInfo inInfo) {
    Map<String, Object> param = new HashMap<>();
    param.put("form_ename_equals", inInfo.getString("formEname"));
    inInfo.set("list", dao.query("EDFA00.query", param));
    inInfo.setStatus(1);
    return inInfo;
  }

  public EiInfo insertForm(EiInfo inInfo) {
    return insert(inInfo, "tedfa00.insert");
  }

  public EiInfo deleteForm(EiInfo inInfo) {
    return delete(inInfo, "tedfa00.delete");
  }

  public EiInfo updateForm(EiInfo inInfo) {
    return update(inInfo, "tedfa00.update");
  }

  public EiInfo insertButton(EiInfo inInfo) {
    return insert(inInfo, "tedfa01.insert");
  }

  public EiInfo deleteButton(EiInfo inInfo) {
    return delete(inInfo, "tedfa01.delete");
  }

  public EiInfo updateButton(EiInfo inInfo) {
    return update(inInfo, "tedfa01.update");
  }
}
