package com.alneren.video.quickmarkview;

/**
 * To be implemented by the client lib
 */
interface ImageViewUpdater {
	/**
	 * Receives the PNG bytes of the current entry each time the shown image changes.
	 */
	void updateImageView(byte[] image);
}
