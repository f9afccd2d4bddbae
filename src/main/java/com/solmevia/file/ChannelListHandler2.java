/*
 * Builds a ChannelListContent tree from a channel-list response by keeping a stack of
 * ChannelBaseContent objects in contents, pushed when data or channels elements open and popped
 * when they close. A second-level data entry becomes a top-level channel, and each channels entry
 * becomes a child of the entry below it on the stack. Leaf text goes to the top of the stack,
 * except version, result and msg, which go on the list itself.
 */
package com.solmevia.file;

import com.gardatra.content.ChannelBaseContent;
import com.gardatra.content.ChannelListContent;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class ChannelListHandler2 extends XmlBaseHandler {
	private ChannelListContent channelList = null;
	private List<ChannelBaseContent> contents = new ArrayList<ChannelBaseContent>();
	/**
	 * dataDepth and channelDepth count open data and channels elements separately, and their
	 * values decide when an entry is pushed or popped.
	 */
	private int dataDepth = 0;
	private int channelDepth = 0;
	
	public ChannelListContent getChannelList() {
		return channelList;
	}


	@Override
	public void onDocumentStart() {
		channelList = new ChannelListContent();
	}
	
	@Override
	public void onElementStart(String uri, String localName, String name,
			Attributes attributes) {
		if (localName.equals("data")) {
			dataDepth++;
			// Example: data > data > channels > name gives data depth 1 (no push), depth 2 (push
			// A), then channel depth 1 (push B), so the name text fills B.
			if (dataDepth == 2){
				ChannelBaseContent content = new ChannelBaseContent();
				contents.add(content);
			}
		} else if (localName.equals("channels")) {
			channelDepth++;
			if (channelDepth == 1) {
				ChannelBaseContent content = new ChannelBaseContent();
				contents.add(content);
			} else if (channelDepth == 2){
				ChannelBaseContent content = new ChannelBaseContent();
				contents.add(content);
			}
		}
	}
	
	@Override
	public void onElementEnd(String uri, String localName, String name) {
		ChannelBaseContent content, temp;
		
		if (localName.equals("data")) {
			if (dataDepth == 2){
				content = contents.remove(contents.size() - 1);
				channelList.getChannels().add(content);
			}
			dataDepth--;
		} else if (localName.equals("channels")) {
			// Closing channels pops B and adds it to the entry now on top, A, only if B's
			// channel_name is non-empty; closing the inner data then pops A into
			// channelList.getChannels().
			if (channelDepth != 0) {
				content = contents.remove(contents.size() - 1);
				temp = contents.get(contents.size() - 1);
				if (!content.getChannel_name().equals("")) {
					temp.getChannels().add(content);
				}
			}
			channelDepth--;
		} else {
			// name, subname and channel_name all set channel_name, and _id and channel_id both set
			// id, so whichever of them closes last wins.
			content = null;
			if (contents.size() != 0)
				content = contents.get(contents.size() - 1);
			if (localName.equals("version")) {
				channelList.setVerision_code(textBuffer.toString().trim());
			} else if (localName.equals("result")) {
				channelList.setResult(textBuffer.toString().trim());
			} else if (localName.equals("msg")) {
				channelList.setMsg(textBuffer.toString().trim());
			} else if (content != null) {
				if (localName.equals("_id")) {
					content.setId(textBuffer.toString().trim());
				} else if (localName.equals("text_color")) {
					content.setText_color(textBuffer.toString().trim());
				} else if (localName.equals("channel_name")) {
					content.setChannel_name(textBuffer.toString().trim());
				} else if (localName.equals("name")) {
					content.setChannel_name(textBuffer.toString().trim());
				} else if (localName.equals("channel_id")) {
					content.setId(textBuffer.toString().trim());
				} else if (localName.equals("subname")) {
					content.setChannel_name(textBuffer.toString().trim());
				} else if (localName.equals("channel_type")) {
					content.setChannel_type(textBuffer.toString().trim());
				} else if (localName.equals("live")) {
					// live is true only for the exact text 1; any other text, including empty,
					// sets it false.
					if (textBuffer.toString().trim().equals("1")) {
						content.setLive(true);
					} else {
						content.setLive(false);
					}
				}
			}
		}
	}
}
