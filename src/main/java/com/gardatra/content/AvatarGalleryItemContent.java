/*
 * Holds one avatar entry as a path string and a comment string, reachable both as public fields
 * and through the getters and setters.
 */
package com.gardatra.content;

public class AvatarGalleryItemContent extends BaseContent {
	public String avatar_path;
	public String avatar_comment;
	
	public String getPath() {
		return avatar_path;
	}
	
	public String getComment() {
		return avatar_comment;
	}
	
	public void setPath(String path) {
		avatar_path = path;
	}
	
	public void setComment(String comment) {
		avatar_comment = comment;
	}
}
