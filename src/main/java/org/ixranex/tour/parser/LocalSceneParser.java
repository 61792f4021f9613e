/*
 * Parses nearby-scene replies by delegating wholly to SceneInfoListParser. Its constructor runs
 * the parse, and its getSceneInfos returns the result.
 */
package org.ixranex.tour.parser;

import java.io.InputStream;

/**
 * Reads the scenes near a position; the reply has the same scenes form as SceneInfoListParser's.
 */
public class LocalSceneParser extends SceneInfoListParser {

	public LocalSceneParser(InputStream inputStream) throws Exception {
		super(inputStream);
	}
}
