package com.solmevia.file;

import java.util.LinkedList;

/**
 * Pairs a result string with a LinkedList of ReviewVote entries in the order they were added;
 * getReviews returns that same list, so changes made through it show here.
 */
public class ReviewList {
	private String result = "";
	private LinkedList<ReviewVote> reviews = new LinkedList<ReviewVote>();
	
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public LinkedList<ReviewVote> getReviews(){
		return reviews;
	}
	public void addReview(ReviewVote vote){
		reviews.add(vote);
	}
}
