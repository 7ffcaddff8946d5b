/*
 * Stand-in for the parser type of the iPlat4j platform (the platform is not in the repo; the
 * project never names it, it only calls parse/toString on what EiInfoParserFactory.getParser
 * returns): converts an EiInfo to and from its JSON text.
 */
package com.renrirex.iplat4j.core.ei.parser;

import com.renrirex.iplat4j.core.ei.EiInfo;
import com.renrirex.iplat4j.core.ei.json.EiInfo2Json;
import com.renrirex.iplat4j.core.ei.json.Json2EiInfo;

public class EiInfoParser {

  public EiInfo parse(String text) {
    return Json2EiInfo.parse(text);
  }

  public String toString(EiInfo info) {
    return EiInfo2Json.toJsonString(info);
  }
}
