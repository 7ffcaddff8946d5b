/*
 * Stand-in for the iPlat4j platform tree service (the platform is not in the repo): the tree page
 * loads the top nodes (initLoad) and the children of attribute "node" (query); each answer is a block
 * named after the parent node ("$" for the top) with the subclass's node columns. A page whose one-argument
 * getChildNodes answers null is asked for its top by the two-argument one with "$".
 */
package com.renrirex.iplat4j.ef.ui.tree;

import com.renrirex.iplat4j.core.ei.EiBlock;
import com.renrirex.iplat4j.core.ei.EiBlockMeta;
import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.service.impl.ServiceBase;

import java.util.List;

public abstract class TreeService extends ServiceBase {

  public abstract List getTopNodes();

  public abstract List getChildNodes(String parentLabel);

  public abstract EiBlockMeta initMetaData();

  public List getChildNodes(EiInfo inInfo, String parentLabel) {
    return getChildNodes(parentLabel);
  }

  public EiInfo initLoad(EiInfo inInfo) {
    return nodes(inInfo, "$", getChildNodes("$") == null ? getChildNodes(inInfo, "$") : getTopNodes());
  }

  public EiInfo query(EiInfo inInfo) {
    String node = inInfo.getString("node");
    return nodes(inInfo, node, getChildNodes(inInfo, node));
  }

  private EiInfo nodes(EiInfo inInfo, String node, List rows) {
    EiBlock block = new EiBlock(node);
    block.setBlockMeta(initMetaData());
    block.setRows(rows);
    inInfo.setBlock(block);
    return inInfo;
  }
}
