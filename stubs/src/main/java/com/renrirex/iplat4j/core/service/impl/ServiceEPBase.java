/*
 * Stand-in for the iPlat4j platform service base (the platform is not in the repo): same API as ServiceBase.
 */
package com.renrirex.iplat4j.core.service.impl;

public class ServiceEPBase extends ServiceBase {
}
