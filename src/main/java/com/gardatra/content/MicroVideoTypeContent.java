/*
 * Holds a version string and a list of type items, each of which nests a list of entries. The two
 * nested classes implement Parcelable, so an item and its entries can be written into an Android
 * Parcel and rebuilt from it. Writing goes through writeToParcel: an item writes its five strings,
 * then passes its entry list to writeTypedList, which calls each entry's writeToParcel. Reading
 * runs the same path back through the CREATOR objects. Every read must follow the write order
 * field for field, or values land in the wrong fields.
 */
package com.gardatra.content;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MicroVideoTypeContent extends BaseContent{
	private String version = "";
	/**
	 * Starts as null, unlike the nested item list, so callers of getData must handle a missing
	 * list.
	 */
	private List<MicroVideoTypeItem> data = null;
	

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public List<MicroVideoTypeItem> getData() {
		return data;
	}

	public void setData(List<MicroVideoTypeItem> data) {
		this.data = data;
	}

	 public static class MicroVideoTypeItem implements Parcelable{
		private String id = "";
		private String short_video = "";
		private String type_name = "";
		private String program_type_id = "";
		private String is_hot = "";
		/**
		 * Starts as an empty list, and the CREATOR fills this same list in place when it rebuilds
		 * an item. Reading therefore relies on a freshly constructed item returning a non-null
		 * list from getItems.
		 */
		private List<VideoTypeList> items = new ArrayList<VideoTypeList>();
		
		/**
		 * newArray returns an array of nulls of the given size. createFromParcel builds a new item
		 * with default values, then overwrites each field from the Parcel.
		 */
		public static final Parcelable.Creator<MicroVideoTypeItem>  CREATOR = new Creator<MicroVideoTypeItem>() {
			
			public MicroVideoTypeItem[] newArray(int size) {
				return createArray(size);
			}
			
			public MicroVideoTypeItem createFromParcel(Parcel source) {
				return readFromParcel(source);				
			}

			private MicroVideoTypeItem[] createArray(int size){
				return new MicroVideoTypeItem[size];
			}
			
			private MicroVideoTypeItem readFromParcel(Parcel in){
				MicroVideoTypeItem item = new MicroVideoTypeItem();
				// Reads id, is_hot, program_type_id, short_video and type_name in that order,
				// matching writeToParcel. Changing one side without the other shifts every later
				// value.
				item.setId(in.readString());
				item.setIs_hot(in.readString());
				item.setProgram_type_id(in.readString());
				item.setShort_video(in.readString());
				item.setType_name(in.readString());
				// Appends entries to the list returned by getItems, using the entry CREATOR for
				// each one. The fresh item's list starts empty, so it ends up holding just the
				// entries read.
				in.readTypedList(item.getItems(), VideoTypeList.CREATOR);
				return item;
			}
		};
		
		/**
		 * Zero means the written data carries no file descriptors.
		 */
		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(id);
			dest.writeString(is_hot);
			dest.writeString(program_type_id);
			dest.writeString(short_video);
			dest.writeString(type_name);
			// Written last, so it must also be read last, after the five strings.
			dest.writeTypedList(items);
		}
		
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getShort_video() {
			return short_video;
		}
		public void setShort_video(String short_video) {
			this.short_video = short_video;
		}
		public String getType_name() {
			return type_name;
		}
		public void setType_name(String type_name) {
			this.type_name = type_name;
		}
		public String getProgram_type_id() {
			return program_type_id;
		}
		public void setProgram_type_id(String program_type_id) {
			this.program_type_id = program_type_id;
		}
		public String getIs_hot() {
			return is_hot;
		}
		public void setIs_hot(String is_hot) {
			this.is_hot = is_hot;
		}
		public List<VideoTypeList> getItems() {
			return items;
		}
		public void setItems(List<VideoTypeList> items) {
			this.items = items;
		}

		public static class VideoTypeList implements Parcelable{
			private String id = "";
			private String list_banner = "";
			private String list_descr = "";
			private String list_from = "";
			private String list_icon = "";
			private String list_title = "";
			private String list_id = "";
			private String short_video = "";
			
			public static final Parcelable.Creator<VideoTypeList>  CREATOR = new Creator<VideoTypeList>() {
				
				public VideoTypeList[] newArray(int size) {
					return createArray(size);
				}
				
				public VideoTypeList createFromParcel(Parcel source) {
					return readFromParcel(source);				
				}

				private VideoTypeList[] createArray(int size){
					return new VideoTypeList[size];
				}
				
				// Reads the eight strings in the order writeToParcel writes them: id, list_banner,
				// list_descr, list_from, list_icon, list_title, list_id, short_video.
				private VideoTypeList readFromParcel(Parcel in){
					VideoTypeList item = new VideoTypeList();
					item.setId(in.readString());
					item.setList_banner(in.readString());
					item.setList_descr(in.readString());
					item.setList_from(in.readString());
					item.setList_icon(in.readString());
					item.setList_title(in.readString());
					item.setList_id(in.readString());
					item.setShort_video(in.readString());
					return item;
				}
			};
			
			public String getId() {
				return id;
			}
			public void setId(String id) {
				this.id = id;
			}
			public String getList_banner() {
				return list_banner;
			}
			public void setList_banner(String list_banner) {
				this.list_banner = list_banner;
			}
			public String getList_descr() {
				return list_descr;
			}
			public void setList_descr(String list_descr) {
				this.list_descr = list_descr;
			}
			public String getList_from() {
				return list_from;
			}
			public void setList_from(String list_from) {
				this.list_from = list_from;
			}
			public String getList_icon() {
				return list_icon;
			}
			public void setList_icon(String list_icon) {
				this.list_icon = list_icon;
			}
			public String getList_title() {
				return list_title;
			}
			public void setList_title(String list_title) {
				this.list_title = list_title;
			}
			public String getList_id() {
				return list_id;
			}
			public void setList_id(String list_id) {
				this.list_id = list_id;
			}
			public String getShort_video() {
				return short_video;
			}
			public void setShort_video(String short_video) {
				this.short_video = short_video;
			}
			public int describeContents() {
				return 0;
			}

			public void writeToParcel(Parcel dest, int flags) {
				dest.writeString(id);
				dest.writeString(list_banner);
				dest.writeString(list_descr);
				dest.writeString(list_from);
				dest.writeString(list_icon);
				dest.writeString(list_title);
				dest.writeString(list_id);
				dest.writeString(short_video);
			}
		}
	}
}
