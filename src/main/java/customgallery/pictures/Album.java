/*
 * Plain mutable record used in two ways: as a media folder, where fileName holds the bucket name
 * and position a badge count, and as a single picture, where path, hasThumb, useCache and selected
 * drive the picture grid.
 */
package customgallery.pictures;

public class Album {
	
	public String path;
	public String fileName;
	public int position;
	public int count;
	public boolean hasThumb;
	public boolean selected;
	public boolean useCache;

	public Album(String path,boolean hasThumb,String fileName,boolean cache){
		
		this.path = path;
		this.hasThumb = hasThumb;
		this.fileName = fileName;
		this.useCache = cache;
	}

	public boolean isSelected() {
		return selected;
	}
	public void setPosition(int pos) {
		this.position = pos;
	}
	public void setSelected(boolean sel) {
		this.selected = sel;
	}
	public  int getPosition() {
		return position;
	}
}
