/*
 * Parses an episode detail response into one EpisodeDetail plus a list of EpisodeInfo entries.
 * Each element end is matched by its local name alone. Detail-level tags write into the current
 * EpisodeDetail. The name, type, editorValue and webview tags write into the EpisodeInfo most
 * recently opened by an episode_relevant_info start. Values come from XmlBaseHandler's text
 * buffer, trimmed.
 */
package com.solmevia.file;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class EpisodeDetailHandler extends XmlBaseHandler {
	/**
	 * Accumulates over the whole document, across several item elements too, because it is reset
	 * only in onDocumentStart.
	 */
	private List<EpisodeInfo> episodes;
	/**
	 * Replaced at every item start, so after a response with several items only the last item's
	 * fields remain. Any field the last item lacks keeps its EpisodeDetail default.
	 */
	private EpisodeDetail detail;

	private EpisodeInfo currentEpisode;
	public List<EpisodeInfo> getEpisodes() {
		return episodes;
	}

	public EpisodeDetail getDetail() {
		return detail;
	}

	@Override
	public void onDocumentStart() {
		// Both results are created here, so after any parse the getters return non-null objects,
		// even for a document with no items.
		episodes = new ArrayList<EpisodeInfo>();
		detail = new EpisodeDetail();
	}

	@Override
	public void onElementStart(String namespaceUri, String localName,
			String qName, Attributes attributes) {
		if (localName.equals("item")) {
			// Starting a new detail here discards every value written for an earlier item.
			detail = new EpisodeDetail();
		} else if (localName.equals("episode_relevant_info")) {
			currentEpisode = new EpisodeInfo();
		}
	}

	@Override
	public void onElementEnd(String namespaceUri, String localName,
			String qName) {
		// An item end needs no action, because the detail already is the field that getDetail
		// returns.
		if (localName.equals("item")) {
		} else if (localName.equals("episode_relevant_info")) {
			// The EpisodeInfo is appended only when its enclosing element closes, after its child
			// tags have filled it.
			episodes.add(currentEpisode);
		} else if (localName.equals("_id")) {
			detail.setId(textBuffer.toString().trim());
		} else if (localName.equals("program_name")) {
			detail.setProgramName(textBuffer.toString().trim());
		} else if (localName.equals("program_sub_name")) {
			detail.setProgramSubName(textBuffer.toString().trim());
		} else if (localName.equals("episode_pic")) {
			detail.setEpisodePic(textBuffer.toString().trim());
		} else if (localName.equals("name")) {
			currentEpisode.setName(textBuffer.toString().trim());
		} else if (localName.equals("type")) {
			currentEpisode.setType(textBuffer.toString().trim());
		} else if (localName.equals("editorValue")) {
			currentEpisode.setEditorValue(textBuffer.toString().trim());
		} else if (localName.equals("webview")) {
			currentEpisode.setWebview(textBuffer.toString().trim());
		} else if (localName.equals("viewer_count")) {
			detail.setViewerCount(textBuffer.toString().trim());
		} else if (localName.equals("start_time")){
			detail.setStartTime(textBuffer.toString().trim());
		} else if (localName.equals("end_time")){
			detail.setEndTime(textBuffer.toString().trim());
		} else if (localName.equals("play_date")){
			detail.setPlayDate(textBuffer.toString().trim());
		} else if (localName.equals("channel_name")){
			detail.setChannelName(textBuffer.toString().trim());
		} else if (localName.equals("program_episodes_id")){
			detail.setProgramEpisodesId(textBuffer.toString().trim());
		} else if (localName.equals("is_checked_in")){
			detail.setIsCheckedIn(textBuffer.toString().trim());
		} else if (localName.equals("star_level")){
			detail.setStarLevel(textBuffer.toString().trim());
		} else if (localName.equals("percent")){
			detail.setPercent(textBuffer.toString().trim());
		} else if (localName.equals("program_pic_list")){
			detail.setProgramPicList(textBuffer.toString().trim());
		} else if (localName.equals("playing_state")){
			detail.setPlayingState(textBuffer.toString().trim());
		} else if (localName.equals("play_state_string")){
			detail.setPlayStateString(textBuffer.toString().trim());
		} else if (localName.equals("can_check")){
			detail.setCanCheck(textBuffer.toString().trim());
		} else if (localName.equals("order_state")){
			detail.setOrderState(textBuffer.toString().trim());
		} else if (localName.equals("vote_up")){
			detail.setVoteUp(textBuffer.toString().trim());
		} else if (localName.equals("vote_down")){
			detail.setVoteDown(textBuffer.toString().trim());
		} else if (localName.equals("not_my_taste")){
			detail.setNotMyTaste(textBuffer.toString().trim());
		} else if (localName.equals("feed_count")){
			detail.setFeedCount(textBuffer.toString().trim());
		} else if (localName.equals("order_count")){
			detail.setOrderCount(textBuffer.toString().trim());
		} 
	}
}
