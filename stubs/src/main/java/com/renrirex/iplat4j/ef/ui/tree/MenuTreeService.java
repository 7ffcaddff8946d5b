/*
 * Stand-in for the iPlat4j platform menu tree service (the platform is not in the repo): a TreeService.
 */
package com.renrirex.iplat4j.ef.ui.tree;

public abstract class MenuTreeService extends TreeService {
}
