package com.renrirex.xservices.xs.lv.domain;

import com.renrirex.xservices.xs.ba.domain.OrgUserGroupRela;

/**
 * 分级授权中组织机构与用户组的关联(与基础用户组的关联同表)
 */
public class XSLV03 extends OrgUserGroupRela {
}
