/*
 * Groups a list of SceneLabel and a list of SceneImage, storing and returning both exactly as
 * given, null until set.
 */
package org.ixranex.tour.model;

import java.util.List;

public class TourSceneLabel {

	private List<SceneLabel> sceneLabels;
	private List<SceneImage> sceneImages;

	public List<SceneLabel> getSceneLabels() {
		return sceneLabels;
	}

	public void setSceneLabels(List<SceneLabel> sceneLabels) {
		this.sceneLabels = sceneLabels;
	}

	public List<SceneImage> getSceneImages() {
		return sceneImages;
	}

	public void setSceneImages(List<SceneImage> sceneImages) {
		this.sceneImages = sceneImages;
	}
}
